package com.telbero.teletravaillor

import android.content.Intent
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.telbero.teletravaillor.data.DefaultDataRepository
import com.telbero.teletravaillor.premium.PremiumStore
import com.telbero.teletravaillor.ui.jiggler.JigglerConfig
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun openMenu(item: String) {
        compose.onNodeWithText("⋮").performClick()
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun freshInstallOpensOnboarding() {
        compose.launch(onboarded = false)
        compose.onNodeWithText("Suivant →").assertExists()
    }

    @Test
    fun onboardedOpensHome() {
        compose.launch()
        compose.onNodeWithText("Ton PC reste éveillé", substring = true).assertExists()
    }

    @Test
    fun extrasOpenSousLaSourisRunningOverLoadedConfig() {
        prefs().edit().putString("pattern", "noise").putInt("size", 40).commit()
        compose.mainClock.autoAdvance = false
        compose.launch("optical" to true, "autostart" to true, "pattern" to "stripes")
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("🖱️ Sous la souris").assertExists()
        compose.onNodeWithText("■").assertExists()
        assertEquals("stripes", JigglerConfig.pattern)
        assertEquals(40, JigglerConfig.size)
    }

    @Test
    fun onboardingEndsOnHomeAndIsRemembered() {
        compose.launch(onboarded = false)
        compose.onNodeWithText("Suivant →").performClick()
        compose.onNodeWithText("Suivant →").performClick()
        compose.onNodeWithText("C'est parti ! 🚀").performClick()
        compose.onNodeWithText("Ton PC reste éveillé", substring = true).assertExists()
        assertTrue(prefs().getBoolean("onboarded", false))
    }

    @Test
    fun homeOpensEachScreen() {
        val scenario = compose.launch()
        compose.onNodeWithText("Souris fantôme\nLa souris", substring = true).performClick()
        compose.onNodeWithText("👻 Souris fantôme").assertExists()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Sous la souris\nLe capteur", substring = true).performClick()
        compose.onNodeWithText("🖱️ Sous la souris").assertExists()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        openMenu("⭐  Premium")
        compose.onNodeWithText("Débloquer à vie").assertExists()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        openMenu("❓  Comment ça marche")
        compose.onNodeWithText("Comment ça marche").assertExists()
    }

    @Test
    fun homeMenuSharesAndOpensLegalPages() {
        val scenario = compose.launch()
        val started = mutableListOf<Intent>()
        for (item in listOf("📤  Partager l'app", "🔒  Confidentialité", "📄  Conditions")) {
            openMenu(item)
            scenario.onActivity { started += shadowOf(it).nextStartedActivity }
        }
        assertEquals(Intent.ACTION_CHOOSER, started[0].action)
        val shared = started[0].getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Teletravaillor garde ton PC éveillé"))
        assertEquals(Intent.ACTION_VIEW, started[1].action)
        assertTrue(started[1].dataString!!.endsWith("/privacy.html"))
        assertTrue(started[2].dataString!!.endsWith("/terms.html"))
    }

    @Test
    fun paywallPurchaseSetsPremiumAndCloseLeavesItUnset() {
        compose.launch()
        openMenu("⭐  Premium")
        compose.onNodeWithText("✕").performClick()
        compose.onNodeWithText("Ton PC reste éveillé", substring = true).assertExists()
        assertFalse(PremiumStore.isPremium(app))
        openMenu("⭐  Premium")
        compose.onNodeWithText("Débloquer à vie").performScrollTo().performClick()
        compose.onNodeWithText("Ton PC reste éveillé", substring = true).assertExists()
        assertTrue(PremiumStore.isPremium(app))
    }

    @Test
    fun helpShowsTheCardsAndGoesBack() {
        val scenario = compose.launch()
        openMenu("❓  Comment ça marche")
        compose.onNodeWithText("👻 Souris fantôme").assertExists()
        compose.onNodeWithText("🖱️ Sous la souris").assertExists()
        compose.onNodeWithText("✅ Compatible avec toutes les souris").assertExists()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Ton PC reste éveillé", substring = true).assertExists()
        openMenu("❓  Comment ça marche")
        compose.onNodeWithText("←").performClick()
        compose.onNodeWithText("Ton PC reste éveillé", substring = true).assertExists()
    }

    @Test
    fun dataRepositoryEmitsAndroid() {
        assertEquals(listOf(listOf("Android")), runBlocking { DefaultDataRepository().getData().toList() })
    }
}
