/*
 * Builds file annotation configurations whose only listed property is the annotation note, and
 * needs no Context.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.FileAnnotationConfiguration

internal class FileAnnotationConfigurationBuilder :
    AnnotationConfigurationBuilder<FileAnnotationConfiguration.Builder>(
        AnnotationProperty.ANNOTATION_NOTE
    ),
    FileAnnotationConfiguration.Builder {

    /**
     * Hands over the property map unchanged, with no defaults filled in.
     */
    override fun build(): FileAnnotationConfiguration {
        return FileAnnotationConfigurationImpl(properties)
    }
}
