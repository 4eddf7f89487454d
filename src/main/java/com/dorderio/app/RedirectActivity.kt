package com.dorderio.app

import androidx.appcompat.app.AppCompatActivity

/** Routes a deep link (its data Uri) or a notification's target to the screen that handles it. */
class RedirectActivity : AppCompatActivity()
