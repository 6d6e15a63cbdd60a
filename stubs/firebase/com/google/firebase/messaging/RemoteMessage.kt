// Stand-in for Firebase Messaging's RemoteMessage: no push service is rebuilt here; a message is built directly (e.g. by a test) from its data and notification.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String> = emptyMap(), val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}
