package com.galtavel.explorer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galtavel.explorer.platform.AndroidContextProvider
import com.galtavel.explorer.ui.App

/** The explorer's launcher screen: hands the repositories their context, then shows App. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidContextProvider.context = applicationContext
        setContent { App() }
    }
}
