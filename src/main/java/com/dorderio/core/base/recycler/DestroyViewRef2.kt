/*
 * Keeps an unbound reference to BaseRecycler's onDestroyView in a private singleton object.
 */
package com.dorderio.core.base.recycler

private object DestroyViewRef2 { val instance = BaseRecycler<*>::onDestroyView }
