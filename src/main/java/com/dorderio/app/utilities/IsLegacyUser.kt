package com.dorderio.app.utilities

import com.dorderio.app.Dorderio

/** True when the remote config marks this user as a legacy account (`legacy_user`), served by the alt hosts. */
fun isLegacyUser(): Boolean = Dorderio.getRootJson()?.optBoolean("legacy_user") == true
