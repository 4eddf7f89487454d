package com.pspdfkit.internal.annotations.actions

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import java.util.Collections
import java.util.HashMap

/** Representation of the Additional Actions dictionary in the PDF File Specification. */
class AdditionalActions @JvmOverloads constructor(initialCapacity: Int = 0) {

  /** Internal action map for this instance. Maps from [AnnotationTriggerEvent] to [Action]. */
  private val actionsMap = HashMap<AnnotationTriggerEvent, Action>(initialCapacity)

  /**
   * Construct an additional actions instance using a [Map]. This allows you to specify multiple trigger event and action pairs in one step.
   * @param map The [Map] instance with the additional trigger event to action mappings to add.
   */
  constructor(map: Map<AnnotationTriggerEvent, Action>) : this(map.size) {
    // putAll copies the mappings, so later changes to the passed map do not reach this instance.
    actionsMap.putAll(map)
  }

  /**
   * Get the set of elements of this map. Individual elements here are [Map.Entry] values. Changes to these entries can be used instead of [setAction].
   */
  fun entrySet(): Set<MutableMap.MutableEntry<AnnotationTriggerEvent, Action>> {
    // This is the live entry view. Calling setValue on an entry or removing one changes the stored
    // actions directly.
    return actionsMap.entries
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    // Comparing exact classes means only instances of the same runtime class can be equal.
    if (other == null || javaClass != other.javaClass) {
      return false
    }

    // other is known to be non-null here, so the `!!` below cannot throw.
    val that = other as AdditionalActions?

    return actionsMap == that!!.actionsMap
  }

  /**
   * Get a defined action from the dictionary. Returns `null` if there's no action defined.
   *
   * @param triggerEvent the trigger event type, i.e. [AnnotationTriggerEvent.POINTER_ENTERS_ANNOTATION_BOUNDS] etc.
   * @return The defined action (if any) or `null` if an action for the desired event type is not defined.
   */
  fun getAction(triggerEvent: AnnotationTriggerEvent): Action? {
    return actionsMap[triggerEvent]
  }

  /** Returns an unmodifiable view of all of the additional actions. */
  val additionalActionsMap: Map<AnnotationTriggerEvent, Action>
    get() = Collections.unmodifiableMap(actionsMap)

  /**
   * This is derived from the same map as equals, so equal instances hash alike.
   */
  override fun hashCode(): Int {
    return actionsMap.hashCode()
  }

  /** Returns `true` if no actions are defined. */
  fun isEmpty(): Boolean {
    return actionsMap.isEmpty()
  }

  /**
   * Sets an action for a specific annotation trigger event, overwriting any value that currently exists.
   *
   * @param triggerEvent the trigger event for the action, i.e. [AnnotationTriggerEvent.NORMAL_FORM_FIELD_IS_ACTIVATED].
   * @param action The new action to set for the annotation trigger event. This may be `null` value to completely clear any actions defined at the specified event.
   */
  fun setAction(triggerEvent: AnnotationTriggerEvent, action: Action?) {
    // Setting action as null will clear settings at the specified trigger event.
    if (action == null) {
      // A null action removes the entry rather than storing null. Afterwards getAction returns
      // null for this event and size() drops by one.
      actionsMap.remove(triggerEvent)
    } else {
      actionsMap[triggerEvent] = action
    }
  }

  fun size(): Int {
    return actionsMap.size
  }
}
