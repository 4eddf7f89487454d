package com.dorderio.app.model

/** A design project under the name the Gson list token uses (ProjectListToken). */
typealias ProjectModel = Project
