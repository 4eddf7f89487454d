package com.dorderio.app.activity.main

import androidx.appcompat.app.AppCompatActivity

/**
 * The design editor screen. Its members come with the editor's issue (7); until then the network layer
 * only addresses it in the intents of its notifications.
 */
class DesignEditorActivity : AppCompatActivity()
