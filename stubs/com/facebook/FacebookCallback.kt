// Stand-in for the Facebook SDK's sign-in (sign-in services are not used here): the answer of a login.
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
}
