package com.dorderio.app.fragments.template

/** Why templates are being picked; passed to the template pages as "argPickTemplateFlowType". */
enum class PickTemplateFlow { CREATE }
