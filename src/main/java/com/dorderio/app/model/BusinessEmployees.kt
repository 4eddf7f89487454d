package com.dorderio.app.model

/** Company sizes the business onboarding offers; [value] is what the user's "company_size" gets. */
enum class BusinessEmployees(val value: String, val maxEmployees: Int) {
    N1_10("1-10", 10),
    N11_50("11-50", 50),
    N51_100("51-100", 100),
    N101_500("101-500", 500),
    N501_PLUS("501+", Int.MAX_VALUE);

    override fun toString() = value
}
