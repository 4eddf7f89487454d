package com.dorderio.app.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fluer.app.R

/** Shows the credits a purchase added (the "item" extra) until the user closes it. */
class CreditRewardActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_reward)
        val credits = intent.getIntExtra("item", 0)
        findViewById<TextView>(R.id.tvCredits).text = resources.getQuantityString(R.plurals.p_credits_added, credits, credits)
        findViewById<TextView>(R.id.bDone).setOnClickListener { finish() }
    }
}
