/*
 * Shows the signed-in user's name, email and wallet funds, fetched with a bearer token each time
 * the screen resumes, and lets the user edit name and email in place. The display pane and the
 * edit pane share one screen and are swapped by visibility. Each fetch caches name and email in
 * fields so the edit form can be prefilled from them. Saving posts a JSON body and, on a JSON
 * reply, leaves edit mode and fetches again so the display matches the server copy. The deposit,
 * withdraw and statement buttons open other screens.
 */
package com.tormeno.starkalyanonline

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.android.volley.toolbox.StringRequest
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import java.text.NumberFormat
import java.util.Locale

class WalletActivity : BaseActivity() {

    private lateinit var rootLayout: View

    private lateinit var profileView: View
    private lateinit var editProfileView: View

    private lateinit var ivAvatar: ImageView
    private lateinit var tvUserName: TextView
    private lateinit var tvUserEmail: TextView

    private lateinit var btnEditProfile: Button
    private lateinit var tilName: View
    private lateinit var etName: EditText
    private lateinit var tilEmail: View
    private lateinit var etEmail: EditText
    private lateinit var btnSaveChanges: Button

    private lateinit var tvWalletAmount: TextView
    private lateinit var btnDeposit: Button
    private lateinit var btnWithdraw: Button
    private lateinit var btnTransactions: Button
    private lateinit var backButton: ImageView

    private lateinit var loaderOverlay: View

    private var isEditing = false
    /**
     * Funds from the last successful fetch, 0 until one succeeds; it is passed to the deposit
     * screen as the "points" extra.
     */
    private var walletAmount = 0

    /**
     * Filled only by a successful fetch, so enterEditMode can prefill the form from them; both
     * stay empty until then.
     */
    private var userNameLoaded: String = ""
    private var userEmailLoaded: String = ""

    companion object {
        private const val BASE_URL = "https://backend.example/api/"
        private const val getuserAPI = "user"
        private const val updateUserAPI = "update-user" // used for profile updates
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        rootLayout = findViewById(R.id.rootWallet)

        profileView = findViewById(R.id.profileView)
        editProfileView = findViewById(R.id.editProfileView)

        ivAvatar = findViewById(R.id.ivAvatar)
        tvUserName = findViewById(R.id.tvUserName)
        tvUserEmail = findViewById(R.id.tvUserEmail)
        btnEditProfile = findViewById(R.id.btnEditProfile)

        tilName = findViewById(R.id.tilName)
        etName = findViewById(R.id.etName)
        tilEmail = findViewById(R.id.tilEmail)
        etEmail = findViewById(R.id.etEmail)
        btnSaveChanges = findViewById(R.id.btnSaveChanges)

        tvWalletAmount = findViewById(R.id.tvWalletAmount)
        btnDeposit = findViewById(R.id.btnDeposit)
        btnWithdraw = findViewById(R.id.btnWithdraw)
        btnTransactions = findViewById(R.id.btnTransactions)

        backButton = findViewById(R.id.btnBack)
        backButton.setOnClickListener { finish() }

        loaderOverlay = findViewById(R.id.loaderOverlay)

        btnEditProfile.setOnClickListener { enterEditMode() }
        btnSaveChanges.setOnClickListener { saveProfileChanges() }

        // Sends the funds as of the last fetch, which keep their old value if the latest fetch
        // failed.
        btnDeposit.setOnClickListener {
            startActivity(
                Intent(this, DepositActivity::class.java)
                    .putExtra("points", walletAmount)
            )
        }
        btnWithdraw.setOnClickListener {
            startActivity(Intent(this, WithdrawActivity::class.java))
        }
        btnTransactions.setOnClickListener {
            startActivity(Intent(this, StatementActivity::class.java))
        }
    }

    /**
     * Fetching here rather than in onCreate reloads the figures after the user returns from the
     * deposit, withdraw or statement screens.
     */
    override fun onResume() {
        super.onResume()
        fetchUserData()
    }

    /**
     * Prefills from the cached values, not from the TextViews, so placeholder text such as "User
     * Name" is never copied into the form.
     */
    private fun enterEditMode() {
        isEditing = true
        profileView.visibility = View.GONE
        editProfileView.visibility = View.VISIBLE
        etName.setText(userNameLoaded)
        etEmail.setText(userEmailLoaded)
    }

    /**
     * Only swaps the panes back; the shown name and email change through a later fetch, not from
     * the form.
     */
    private fun exitEditMode() {
        isEditing = false
        editProfileView.visibility = View.GONE
        profileView.visibility = View.VISIBLE
    }

    private fun fetchUserData() {
        loaderOverlay.visibility = View.VISIBLE

        val sharedPreferences = getSharedPreferences("StarKalyanPrefs", MODE_PRIVATE)
        val token = sharedPreferences.getString("token", "") ?: ""
        // With no stored token the user is sent to login and this screen closes before any request
        // is queued.
        if (token.isBlank()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        val url = "$BASE_URL$getuserAPI"

        val req = object : StringRequest(
            Method.GET,
            url,
            { response ->
                loaderOverlay.visibility = View.GONE

                try {
                    val json = JSONObject(response)
                    // getJSONObject throws when "user" is missing, which lands in the catch below
                    // and leaves the previous values on screen; the opt calls fall back to
                    // defaults for missing fields.
                    val userObj = json.getJSONObject("user")

                    walletAmount = userObj.optInt("funds", 0)
                    userNameLoaded = userObj.optString("name", "")
                    userEmailLoaded = userObj.optString("email", "")


                    // A blank name or email shows a fixed label instead of an empty line.
                    tvUserName.text = userNameLoaded.ifBlank { "User Name" }
                    tvUserEmail.text = userEmailLoaded.ifBlank { "Email" }


                    // The en-IN grouping turns 1234567 into "12,34,567" before it is placed into
                    // the string resource.
                    tvWalletAmount.text = getString(R.string.wallet_amount_value, formatIndianCurrency(walletAmount))

                } catch (e: Exception) {
                    e.printStackTrace()
                    Snackbar.make(rootLayout, "Failed to parse user data", Snackbar.LENGTH_LONG).show()
                }
            },
            { error ->
                loaderOverlay.visibility = View.GONE
                error.printStackTrace()
                Snackbar.make(rootLayout, "Error fetching user data", Snackbar.LENGTH_LONG).show()
            }
        ) {
            // The header uses the token read when this fetch started.
            override fun getHeaders(): MutableMap<String, String> {
                return HashMap<String, String>().apply {
                    put("Authorization", "Bearer $token")
                }
            }
        }

        AppRequestQueue.of(this).add(req)
    }

    /**
     * On an empty name or email the field is marked and the method returns before the loader
     * shows, so no request is sent.
     */
    private fun saveProfileChanges() {
        val name = etName.text.toString().trim()
        val email = etEmail.text.toString().trim()

        if (name.isEmpty()) {
            etName.error = "Required"
            return
        }
        if (email.isEmpty()) {
            etEmail.error = "Required"
            return
        }

        loaderOverlay.visibility = View.VISIBLE

        val sharedPreferences = getSharedPreferences("StarKalyanPrefs", MODE_PRIVATE)
        val token = sharedPreferences.getString("token", "") ?: ""

        val url = "$BASE_URL$updateUserAPI"
        // Built once here, so every call to getBody returns the same bytes.
        val requestBody = JSONObject().apply {
            put("name", name)
            put("email", email)
        }.toString()

        // POST with a JSON body and Authorization header
        val req = object : StringRequest(
            Method.POST,
            url,
            { response ->
                loaderOverlay.visibility = View.GONE
                try {
                    val result = JSONObject(response)
                    // Uses the server's message when present, else "Profile updated".
                    val message = result.optString("message", "Profile updated")
                    Toast.makeText(this@WalletActivity, message, Toast.LENGTH_LONG).show()
                    exitEditMode()
                    // The fetch shows the loader again and replaces the cached name and email with
                    // the server's values.
                    fetchUserData() // refresh data
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A reply that is not JSON still counts as success: edit mode closes, but no
                    // fetch follows, so the old values stay on screen until the next resume.
                    Snackbar.make(rootLayout, "Update succeeded (non-JSON response)", Snackbar.LENGTH_LONG).show()
                    exitEditMode()
                }
            },
            { error ->
                loaderOverlay.visibility = View.GONE
                error.printStackTrace()
                // On a network or HTTP error the screen stays in edit mode, so the typed values
                // are kept for another try.
                Snackbar.make(rootLayout, "Error updating profile", Snackbar.LENGTH_LONG).show()
            }
        ) {
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            override fun getBody(): ByteArray {
                return requestBody.toByteArray(Charsets.UTF_8)
            }

            override fun getHeaders(): MutableMap<String, String> {
                return HashMap<String, String>().apply {
                    put("Authorization", "Bearer $token")
                    put("Accept", "application/json")
                }
            }
        }

        AppRequestQueue.of(this).add(req)
    }


    /**
     * A new formatter is made on each call; only grouping changes, with no currency symbol added.
     */
    private fun formatIndianCurrency(amount: Int): String {
        val nf = NumberFormat.getNumberInstance(Locale("en", "IN"))
        return nf.format(amount)
    }
}
