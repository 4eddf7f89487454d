package com.pspdfkit.internal.annotations.actions

/**
 * Reference to an annotation or a form element.
 * There are two kind of annotation references.
 * <ul>
 * <li>objectNumber, generationNumber</li>
 * <li>fieldName</li>
 * </ul>
 */
class AnnotationReference {
  /**
   * @return The name of the form element or `null` if the receiver is not a form element.
   */
  val fieldName: String?

  /**
   * @return The object number of this annotation.
   */
  val objectNumber: Int

  /**
   * @return The generation number of this annotation.
   */
  val generationNumber: Int

  /**
   * No validation is done here. Form element references carry 0 for both object and generation
   * numbers.
   */
  constructor(fieldName: String?, objectNumber: Int, generationNumber: Int) {
    this.fieldName = fieldName
    this.objectNumber = objectNumber
    this.generationNumber = generationNumber
  }

  /**
   * Creates an annotation reference which references an annotation.
   *
   * @param objectNumber The object number of the annotation.
   * @param generationNumber The generation number of the annotation.
   */
  constructor(objectNumber: Int, generationNumber: Int) : this(null, objectNumber, generationNumber)

  /**
   * Creates an annotation reference which references a [FormElement] instance.
   *
   * @param fieldName The field name of the form element.
   */
  constructor(fieldName: String) : this(fieldName, 0, 0)

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AnnotationReference) return false

    // generationNumber is not compared, so references that differ only in generation are equal.
    if (objectNumber != other.objectNumber) return false
    return if (fieldName != other.fieldName) false else true

  }

  override fun hashCode(): Int {
    var result = objectNumber
    // generationNumber is left out to match equals. For example, objectNumber 5 with no fieldName
    // gives 31 * 5 + 0 = 155.
    result = 31 * result + (fieldName?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    // A non-null fieldName takes precedence, and the numbers are not printed.
    return if (fieldName != null) {
      "FormElement(fieldName=$fieldName)"
    } else {
      "Annotation(objectNumber=$objectNumber,generationNumber=$generationNumber)"
    }
  }
}
