/* Stand-in for the PDF SDK's public API (the SDK can't be had here): ink aggregation strategy. */
package com.pspdfkit.configuration.annotations

enum class AnnotationAggregationStrategy { AUTOMATIC, MERGE_IF_POSSIBLE, SEPARATE }
