/*
 * Holds one shared instance of each composable content block that DownloadsFeedScreen passes into
 * its slots, so the same lambda object is reused on every recomposition instead of being allocated
 * again. Each field wraps a DownloadsFeedLambda block with composableLambdaInstance and casts the
 * result to the function shape its slot expects. Passing false as the second argument means the
 * runtime does not track the instance for invalidation, so a wrapped block must not rely on
 * captured values that change. All fields are set together the first time the object is accessed
 * and are never reassigned.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/** Singleton composable lambdas used by [DownloadsFeedScreen]. */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsDownloadsFeedScreenKt {
  /**
   * The first argument is the group key that Compose uses to identify this lambda's composition
   * group. Changing a key makes the runtime treat existing content as a different group, so keys
   * should stay unique within the object and stay the same over time. The Function2 of Composer
   * and Int is the shape for slots with no receiver, and the Int carries Compose's changed flags.
   */
  @JvmField
  val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -1240571698,
    false,
    DownloadsFeedLambda1,
  ) as Function2<Composer, Int, Unit>

  /**
   * lambda_2 wraps DownloadsFeedLambda12, not DownloadsFeedLambda2, so field numbers do not match
   * block numbers. The block for DownloadsFeedLambda2 is in lambda_10.
   */
  @JvmField
  val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -921428795,
    false,
    DownloadsFeedLambda12,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
    889758439,
    false,
    DownloadsFeedLambda23,
  ) as Function2<Composer, Int, Unit>

  /**
   * lambda_4 through lambda_9 wrap DownloadsFeedLambda29 through DownloadsFeedLambda34 in order.
   * These are the highest-numbered blocks in the object.
   */
  @JvmField
  val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
    1953422276,
    false,
    DownloadsFeedLambda29,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -1424166512,
    false,
    DownloadsFeedLambda30,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -1445435603,
    false,
    DownloadsFeedLambda31,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -1720209297,
    false,
    DownloadsFeedLambda32,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -1741478388,
    false,
    DownloadsFeedLambda33,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -2037521173,
    false,
    DownloadsFeedLambda34,
  ) as Function2<Composer, Int, Unit>

  /**
   * From here through lambda_19, the wrapped blocks run in order from DownloadsFeedLambda2 to
   * DownloadsFeedLambda11.
   */
  @JvmField
  val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -1320309406,
    false,
    DownloadsFeedLambda2,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -222991517,
    false,
    DownloadsFeedLambda3,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -1464108196,
    false,
    DownloadsFeedLambda4,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(
    1013475262,
    false,
    DownloadsFeedLambda5,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_14: Function2<Composer, Int, Unit> = composableLambdaInstance(
    591739751,
    false,
    DownloadsFeedLambda6,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_15: Function2<Composer, Int, Unit> = composableLambdaInstance(
    1364781702,
    false,
    DownloadsFeedLambda7,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_16: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -491117876,
    false,
    DownloadsFeedLambda8,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_17: Function2<Composer, Int, Unit> = composableLambdaInstance(
    1755327971,
    false,
    DownloadsFeedLambda9,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_18: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -1132044598,
    false,
    DownloadsFeedLambda10,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_19: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -741573044,
    false,
    DownloadsFeedLambda11,
  ) as Function2<Composer, Int, Unit>

  /**
   * DownloadsFeedLambda12 is skipped here because lambda_2 already wraps it, so lambda_20 takes
   * DownloadsFeedLambda13.
   */
  @JvmField
  val lambda_20: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -957738637,
    false,
    DownloadsFeedLambda13,
  ) as Function2<Composer, Int, Unit>

  /**
   * A Function3 with a RowScope receiver is the shape for content slots scoped to a Row. The block
   * receives the scope first, then the Composer and the flags. The cast only picks which arity
   * this slot uses, and its generic arguments are unchecked, which is why the object suppresses
   * that warning.
   */
  @JvmField
  val lambda_21: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    -1949437534,
    false,
    DownloadsFeedLambda14,
  ) as Function3<RowScope, Composer, Int, Unit>

  @JvmField
  val lambda_22: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    -1605189669,
    false,
    DownloadsFeedLambda15,
  ) as Function3<RowScope, Composer, Int, Unit>

  /**
   * This is the only field with a LazyItemScope receiver. It is used for content placed as an item
   * of a lazy list, so its block can use LazyItemScope members.
   */
  @JvmField
  val lambda_23: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
    -356630092,
    false,
    DownloadsFeedLambda16,
  ) as Function3<LazyItemScope, Composer, Int, Unit>

  @JvmField
  val lambda_24: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    -1615648204,
    false,
    DownloadsFeedLambda17,
  ) as Function3<RowScope, Composer, Int, Unit>

  @JvmField
  val lambda_25: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    -1672513550,
    false,
    DownloadsFeedLambda18,
  ) as Function3<RowScope, Composer, Int, Unit>

  /**
   * lambda_26 goes back to the Function2 shape with no receiver, between fields that take a
   * RowScope receiver. Check each field's declared type rather than assuming it matches its
   * neighbours.
   */
  @JvmField
  val lambda_26: Function2<Composer, Int, Unit> = composableLambdaInstance(
    471383501,
    false,
    DownloadsFeedLambda19,
  ) as Function2<Composer, Int, Unit>

  @JvmField
  val lambda_27: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    227419830,
    false,
    DownloadsFeedLambda20,
  ) as Function3<RowScope, Composer, Int, Unit>

  @JvmField
  val lambda_28: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    1001728186,
    false,
    DownloadsFeedLambda21,
  ) as Function3<RowScope, Composer, Int, Unit>

  @JvmField
  val lambda_29: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    -1571897904,
    false,
    DownloadsFeedLambda22,
  ) as Function3<RowScope, Composer, Int, Unit>

  /**
   * DownloadsFeedLambda23 is skipped here because lambda_3 wraps it.
   */
  @JvmField
  val lambda_30: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    -418841554,
    false,
    DownloadsFeedLambda24,
  ) as Function3<RowScope, Composer, Int, Unit>

  @JvmField
  val lambda_31: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    -1496458531,
    false,
    DownloadsFeedLambda25,
  ) as Function3<RowScope, Composer, Int, Unit>

  @JvmField
  val lambda_32: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    -415470623,
    false,
    DownloadsFeedLambda26,
  ) as Function3<RowScope, Composer, Int, Unit>

  @JvmField
  val lambda_33: Function2<Composer, Int, Unit> = composableLambdaInstance(
    2076705009,
    false,
    DownloadsFeedLambda27,
  ) as Function2<Composer, Int, Unit>

  /**
   * Any block added after this field needs its own key and a declared type that matches the slot
   * it fills.
   */
  @JvmField
  val lambda_34: Function2<Composer, Int, Unit> = composableLambdaInstance(
    1030520844,
    false,
    DownloadsFeedLambda28,
  ) as Function2<Composer, Int, Unit>
}
