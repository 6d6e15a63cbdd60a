// Stand-in for Firebase IID's InstanceIdResult: holds the token made by the FirebaseInstanceId stand-in.
package com.google.firebase.iid

class InstanceIdResult internal constructor(val token: String)
