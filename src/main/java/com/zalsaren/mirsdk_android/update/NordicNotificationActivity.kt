package com.zalsaren.mirsdk_android.update

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Opened from the update notification; when it is the task root, it starts the user activity
 * again and hands it the notification's extras.
 */
class NordicNotificationActivity : Activity() {
    private var userActivity: Class<out Activity>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A task root means no other screen of the app is running. The user activity is rebuilt
        // then; otherwise finish() alone returns to the existing task.
        if (isTaskRoot) {
            val userActivity = NordicDeviceManager.instance?.userActivity

            if (userActivity != null) {
                val parentIntent = Intent(this, userActivity).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                val targetIntent = Intent(this, userActivity)

                intent?.extras?.let {
                    targetIntent.putExtras(it)
                }

                // The parent intent starts a new task, and the target on top carries the
                // notification's extras.
                startActivities(arrayOf(parentIntent, targetIntent))
            }
        }
        finish()
    }

    fun setUserActivity(userActivity: Class<out Activity>) {
        this.userActivity = userActivity
    }
}
