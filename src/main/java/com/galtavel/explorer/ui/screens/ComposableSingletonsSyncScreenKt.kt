/*
 * Keeps a fixed set of composable content blocks as singletons in one object, so each caller gets
 * the same lambda instance on every recomposition rather than a new allocation. That lets Compose
 * see an unchanged parameter and skip work. Every field is built the same way: a body object is
 * wrapped by composableLambdaInstance with an integer key and a tracked flag of false, then cast
 * to the function type its call site expects. All fields are vals set when the object is first
 * accessed, and none is reassigned.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

// Shared composable lambda instances used by the sync screen; each is keyed by its stable group key.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$SyncScreenKt` {
    /**
     * composableLambdaInstance returns a ComposableLambda, which implements the Kotlin function
     * interfaces; the cast narrows it to the two-argument shape. Generic arguments are erased at
     * runtime, so the cast cannot be checked, which is why the object suppresses UNCHECKED_CAST.
     * The Int argument is the change-flag bitmask the Compose runtime passes with each call.
     */
    internal val lambda_1: Function2<Composer?, Int, Unit> = composableLambdaInstance(-506116225, false, `ComposableSingletons$SyncScreenKt$1`.INSTANCE) as Function2<Composer?, Int, Unit>
    /**
     * The first argument is the group key the lambda uses when it starts its group while running.
     * The composer uses it to match this content against its slot table across recompositions.
     * Editing a key makes the runtime treat the content as new and drops any state remembered
     * inside it.
     */
    internal val lambda_2: Function2<Composer?, Int, Unit> = composableLambdaInstance(1563835688, false, `ComposableSingletons$SyncScreenKt$12`.INSTANCE) as Function2<Composer?, Int, Unit>
    /**
     * This three-argument shape takes a RowScope receiver first, so it fits slots whose content is
     * laid out in a row and may use row-only modifiers such as weight.
     */
    internal val lambda_3: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(-1847623076, false, `ComposableSingletons$SyncScreenKt$23`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    internal val lambda_4: Function2<Composer?, Int, Unit> = composableLambdaInstance(1121702538, false, `ComposableSingletons$SyncScreenKt$34`.INSTANCE) as Function2<Composer?, Int, Unit>
    /**
     * The false second argument leaves the instance untracked: it records no recompose scopes that
     * read it, so nothing is invalidated through it. That matches a block that stays fixed for the
     * life of the object.
     */
    internal val lambda_5: Function2<Composer?, Int, Unit> = composableLambdaInstance(-1535233928, false, `ComposableSingletons$SyncScreenKt$38`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_6: Function2<Composer?, Int, Unit> = composableLambdaInstance(-1567830315, false, `ComposableSingletons$SyncScreenKt$39`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_7: Function2<Composer?, Int, Unit> = composableLambdaInstance(-1713416394, false, `ComposableSingletons$SyncScreenKt$40`.INSTANCE) as Function2<Composer?, Int, Unit>
    /**
     * A LazyItemScope receiver marks this as the content of a lazy list item, where item-only
     * modifiers such as fillParentMaxWidth are available.
     */
    internal val lambda_8: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(1804962929, false, `ComposableSingletons$SyncScreenKt$41`.INSTANCE) as Function3<LazyItemScope, Composer?, Int, Unit>
    internal val lambda_9: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(582160591, false, `ComposableSingletons$SyncScreenKt$42`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    /**
     * Field numbers and the suffixes of the wrapped body objects do not line up; for example,
     * lambda_10 wraps the object ending in 2. To change a block, follow the reference rather than
     * the field number.
     */
    internal val lambda_10: Function2<Composer?, Int, Unit> = composableLambdaInstance(-1975695017, false, `ComposableSingletons$SyncScreenKt$2`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_11: Function2<Composer?, Int, Unit> = composableLambdaInstance(1652427060, false, `ComposableSingletons$SyncScreenKt$3`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_12: Function2<Composer?, Int, Unit> = composableLambdaInstance(1472676591, false, `ComposableSingletons$SyncScreenKt$4`.INSTANCE) as Function2<Composer?, Int, Unit>
    /**
     * The declared receiver and argument shape must match what the wrapped body actually accepts.
     * The unchecked cast passes regardless, so a mismatch would only appear as a
     * ClassCastException when the slot is invoked.
     */
    internal val lambda_13: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(-478645471, false, `ComposableSingletons$SyncScreenKt$5`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    internal val lambda_14: Function2<Composer?, Int, Unit> = composableLambdaInstance(-787551015, false, `ComposableSingletons$SyncScreenKt$6`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_15: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(-2077450376, false, `ComposableSingletons$SyncScreenKt$7`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    internal val lambda_16: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(1492601480, false, `ComposableSingletons$SyncScreenKt$8`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    internal val lambda_17: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(-1374511674, false, `ComposableSingletons$SyncScreenKt$9`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    internal val lambda_18: Function2<Composer?, Int, Unit> = composableLambdaInstance(2092158111, false, `ComposableSingletons$SyncScreenKt$10`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_19: Function2<Composer?, Int, Unit> = composableLambdaInstance(93011607, false, `ComposableSingletons$SyncScreenKt$11`.INSTANCE) as Function2<Composer?, Int, Unit>
    /**
     * Because the instance is shared, every call site that reads this field shows the same
     * content. A screen that needs a variant should get its own field rather than edit this one,
     * which would change every user.
     */
    internal val lambda_20: Function2<Composer?, Int, Unit> = composableLambdaInstance(-347774988, false, `ComposableSingletons$SyncScreenKt$13`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_21: Function2<Composer?, Int, Unit> = composableLambdaInstance(-1123880000, false, `ComposableSingletons$SyncScreenKt$14`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_22: Function2<Composer?, Int, Unit> = composableLambdaInstance(481964509, false, `ComposableSingletons$SyncScreenKt$15`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_23: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(1662186988, false, `ComposableSingletons$SyncScreenKt$16`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    internal val lambda_24: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(1277237181, false, `ComposableSingletons$SyncScreenKt$17`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    internal val lambda_25: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(-1749997119, false, `ComposableSingletons$SyncScreenKt$18`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    internal val lambda_26: Function2<Composer?, Int, Unit> = composableLambdaInstance(-1318649135, false, `ComposableSingletons$SyncScreenKt$19`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_27: Function2<Composer?, Int, Unit> = composableLambdaInstance(-843212766, false, `ComposableSingletons$SyncScreenKt$20`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_28: Function2<Composer?, Int, Unit> = composableLambdaInstance(-593111487, false, `ComposableSingletons$SyncScreenKt$21`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_29: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(-780241622, false, `ComposableSingletons$SyncScreenKt$22`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    /**
     * Reading any field initializes the whole object, so the first access builds all forty-two
     * wrappers at once. JVM class initialization ensures this happens only once, even under
     * concurrent first access.
     */
    internal val lambda_30: Function2<Composer?, Int, Unit> = composableLambdaInstance(869963720, false, `ComposableSingletons$SyncScreenKt$24`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_31: Function2<Composer?, Int, Unit> = composableLambdaInstance(948005975, false, `ComposableSingletons$SyncScreenKt$25`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_32: Function2<Composer?, Int, Unit> = composableLambdaInstance(-1111769566, false, `ComposableSingletons$SyncScreenKt$26`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_33: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(2016947370, false, `ComposableSingletons$SyncScreenKt$27`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    internal val lambda_34: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(1898841262, false, `ComposableSingletons$SyncScreenKt$28`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    internal val lambda_35: Function2<Composer?, Int, Unit> = composableLambdaInstance(511997374, false, `ComposableSingletons$SyncScreenKt$29`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_36: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(934739461, false, `ComposableSingletons$SyncScreenKt$30`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    internal val lambda_37: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(-544563447, false, `ComposableSingletons$SyncScreenKt$31`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    internal val lambda_38: Function2<Composer?, Int, Unit> = composableLambdaInstance(1663988761, false, `ComposableSingletons$SyncScreenKt$32`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_39: Function2<Composer?, Int, Unit> = composableLambdaInstance(-1003161302, false, `ComposableSingletons$SyncScreenKt$33`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_40: Function2<Composer?, Int, Unit> = composableLambdaInstance(-1174000759, false, `ComposableSingletons$SyncScreenKt$35`.INSTANCE) as Function2<Composer?, Int, Unit>
    internal val lambda_41: Function3<RowScope, Composer?, Int, Unit> = composableLambdaInstance(-1391091537, false, `ComposableSingletons$SyncScreenKt$36`.INSTANCE) as Function3<RowScope, Composer?, Int, Unit>
    /**
     * Each wrapper holds a body object reached through that object's INSTANCE field, so the body
     * is shared rather than created per wrapper.
     */
    internal val lambda_42: Function2<Composer?, Int, Unit> = composableLambdaInstance(-800545253, false, `ComposableSingletons$SyncScreenKt$37`.INSTANCE) as Function2<Composer?, Int, Unit>
}
