package com.example.data

/** The account service answered 401: the saved session is no longer valid. */
class SessionExpiredException : Exception("Your SnapText session has expired. Please connect your account again.")
