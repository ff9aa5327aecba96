/*
 * Robolectric tests of SignUpActivity against a SignUpServer on a loopback port, covering captcha
 * loading, a wrong code, field checks on submit and while typing, a second submit while busy, and
 * a failed connection. Each test opens the activity, waits for the first captcha image, then fills
 * four fields and clicks sign up. Success starts LoginActivity, or with a caller finishes with
 * RESULT_OK.
 */
package net.elrenix.user.signup

import android.app.Activity
import android.content.ComponentName
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.android.material.textfield.TextInputLayout
import net.elrenix.core.R
import net.elrenix.user.login.LoginActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import signupserver.SignUpServer

@RunWith(RobolectricTestRunner::class)
class SignUpActivityTest {
	/**
	 * Port 0 lets the system choose a free port, and its address goes into the elrenix.api
	 * property as each test instance is built, before any activity opens.
	 */
	private val server = SignUpServer(0).also { System.setProperty("elrenix.api", "http://127.0.0.1:${it.port}") }
	private lateinit var activity: SignUpActivity

	@After
	fun stop() = server.stop()

	/**
	 * Polls for up to 10 seconds, running posted main-thread work and sleeping 20 ms between
	 * tries, so about 500 rounds at most; a condition still false at the end fails the test.
	 */
	private fun waitFor(condition: () -> Boolean) {
		val end = System.currentTimeMillis() + 10000
		while (!condition() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper()
			Thread.sleep(20)
		}
		assertTrue(condition())
	}

	private fun open(forResult: Boolean = false) {
		val controller = Robolectric.buildActivity(SignUpActivity::class.java)
		// The caller is set before setup so it is in place when the activity is created.
		if (forResult) shadowOf(controller.get()).setCallingActivity(ComponentName("net.elrenix", "Caller"))
		activity = controller.setup().get()
		waitFor { captcha().drawable != null }
	}

	private fun captcha() = activity.findViewById<ImageView>(R.id.imageView_captcha)
	private fun field(id: Int) = activity.findViewById<EditText>(id)
	private fun busy() = activity.findViewById<View>(R.id.progressbar_signup).visibility == View.VISIBLE

	/**
	 * The code default is read on each call, so it is the code of the latest captcha the server
	 * issued, which open's wait ensures exists.
	 */
	private fun fill(password: String = "secret1", user: String = "ada_l", email: String = "ada@example.org", code: String = server.lastCode()) {
		field(R.id.editText_signup_password).setText(password)
		field(R.id.editText_signup_username).setText(user)
		field(R.id.editText_signup_email).setText(email)
		field(R.id.editText_captcha).setText(code)
		activity.findViewById<View>(R.id.button_signup).performClick()
	}

	@Test
	fun signsUpAfterAWrongCaptchaAndOpensLogin() {
		open()
		val first = captcha().drawable
		captcha().performClick()
		waitFor { captcha().drawable.let { it != null && it !== first } }
		val second = captcha().drawable
		// The server drops a token on any attempt, so after the wrong code the test waits for a
		// new image and the end of the busy state before retrying.
		fill(code = "nope")
		waitFor { captcha().drawable.let { it != null && it !== second } && !busy() }
		assertEquals("Wrong captcha", ShadowToast.getTextOfLatestToast())
		fill()
		waitFor { activity.isFinishing }
		val login = shadowOf(activity).nextStartedActivity
		assertEquals(LoginActivity::class.java.name, login.component!!.className)
		assertEquals("ada_l", login.getStringExtra("username"))
		assertEquals("secret1", login.getStringExtra("password"))
	}

	@Test
	fun eachBadFieldShowsItsErrorAndSendsNothing() {
		open(forResult = true)
		// Each call breaks one field and keeps the others valid; the busy check below shows none
		// of them started a request.
		fill(password = "abc")
		assertEquals(activity.getString(R.string.error_password), activity.findViewById<TextInputLayout>(R.id.textinputlayout_signup_password).error)
		fill(user = "a b")
		assertEquals(activity.getString(R.string.error_username), field(R.id.editText_signup_username).error)
		fill(email = "ada@")
		assertEquals(activity.getString(R.string.error_email), field(R.id.editText_signup_email).error)
		fill(code = "")
		assertEquals(activity.getString(R.string.error_captcha), field(R.id.editText_captcha).error)
		assertTrue(!busy())
		// the layouts check as the user types
		val email = activity.findViewById<TextInputLayout>(R.id.mtrl_child_content_container)
		field(R.id.editText_signup_email).setText("ada@")
		assertEquals(activity.getString(R.string.error_email), email.error)
		field(R.id.editText_signup_email).setText("ada@example.org")
		assertNull(email.error)

		fill()
		waitFor { activity.isFinishing }
		assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
		assertEquals("ada_l", shadowOf(activity).resultIntent.getStringExtra("username"))
	}

	@Test
	fun aSecondSubmitWaitsAndANetworkErrorEndsTheBusyState() {
		open()
		// With the server stopped after the captcha loaded, the sign-up request cannot connect.
		server.stop()
		fill()
		assertTrue(busy())
		// While the first request runs, a second click only shows the busy toast.
		activity.findViewById<View>(R.id.button_signup).performClick()
		assertEquals(activity.getString(R.string.signup_busy), ShadowToast.getTextOfLatestToast())
		waitFor { !busy() }
		assertTrue(ShadowToast.getTextOfLatestToast().contains("IOException") || ShadowToast.getTextOfLatestToast().contains("Connect"))
		assertNotEquals(activity.getString(R.string.signup_busy), ShadowToast.getTextOfLatestToast())
	}
}
