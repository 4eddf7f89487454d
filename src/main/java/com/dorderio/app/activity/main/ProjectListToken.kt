/*
 * Gson TypeToken capturing List<ProjectModel> for deserializing project lists.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ProjectModel
import com.google.gson.reflect.TypeToken

class ProjectListToken : TypeToken<List<ProjectModel>>()
