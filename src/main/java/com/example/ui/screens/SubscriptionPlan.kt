/*
 * Fixed display labels for each subscription tier: title, formatted price and billing period.
 */
package com.example.ui.screens

enum class SubscriptionPlan(val title: String, val price: String, val billing: String) {
    MONTHLY("Monthly", "$4.99", "per month"),
    YEARLY("Yearly", "$49.99", "per year"),
    LIFETIME("Lifetime", "$89.99", "one-time payment")
}
