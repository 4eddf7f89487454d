/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the controller that property inspector views are bound to. */
package com.pspdfkit.ui.inspector

interface PropertyInspectorController
