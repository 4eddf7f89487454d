package com.dorderio.app.network

/** The signed-in user's account data, as the server returns it. */
class UserRepository
