/*
 * Runs the sign-in flow as one card whose page follows AuthScreenModel's cardState: a spinner, the
 * login form or a code-entry form. The screen only draws uiState and forwards edits and clicks to
 * the model, which decides every page change. Two effects drive it: one asks the model for
 * auto-login on first composition, and the other replaces the whole navigator stack with
 * HomeScreen once cardState reaches Authed. Saved accounts open in a bottom sheet, and picking one
 * makes the model fill in its credentials and log in.
 */
package io.github.dorrario.vrcm.presentation.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import io.github.dorrario.vrcm.presentation.compoments.LoadingButton
import io.github.dorrario.vrcm.presentation.extensions.currentNavigator
import io.github.dorrario.vrcm.presentation.screens.auth.card.VerifyCardInput
import io.github.dorrario.vrcm.presentation.screens.auth.data.AuthCardPage
import io.github.dorrario.vrcm.presentation.screens.home.HomeScreen
import io.github.dorrario.vrcm.presentation.settings.locale.strings
import io.github.dorrario.vrcm.presentation.supports.PasswordMissEndVisualTransformation

/**
 * Sign-in: the login card, the second-factor cards and the saved accounts. With [isAutoLogin] a
 * session still valid skips the login card.
 */
class AuthAnimeScreen(private val isAutoLogin: Boolean) : Screen {

    @Composable
    override fun Content() {
        // The model is scoped to this screen through Voyager and Koin, so it outlives
        // recompositions while the screen is on the stack.
        val model = koinScreenModel<AuthScreenModel>()
        val navigator = currentNavigator
        // Every model update recomposes the card with the new state.
        val state by model.uiState.collectAsState()
        // Kept with remember, not rememberSaveable, so the sheet starts closed again whenever the
        // screen re-enters composition.
        var showAccounts by remember { mutableStateOf(false) }

        // Keyed on Unit, so it runs once per entry into composition; until it finishes, the card
        // shows AuthUIState's initial page.
        LaunchedEffect(Unit) { model.autoLogin(isAutoLogin) }
        // Restarts on each change of cardState. Auto-login, login and verify all reach Authed, and
        // every one of them ends here. Because replaceAll clears the stack, Back cannot return to
        // sign-in.
        LaunchedEffect(state.cardState) {
            if (state.cardState == AuthCardPage.Authed) navigator.replaceAll(HomeScreen)
        }

        Box(
            modifier = Modifier.fillMaxSize().systemBarsPadding().imePadding(),
            contentAlignment = Alignment.Center
        ) {
            Surface(
                shape = MaterialTheme.shapes.extraLarge,
                tonalElevation = 2.dp,
                modifier = Modifier.padding(24.dp).fillMaxWidth().height(380.dp)
            ) {
                // The card draws the page it is given, not state.cardState directly; every
                // AuthCardPage value needs a branch in the when below.
                AuthCard(modifier = Modifier.fillMaxSize(), contentKey = state.cardState) { page ->
                    when (page) {
                        // Authed also shows the spinner, which stays only until the effect above
                        // replaces the screen.
                        AuthCardPage.Loading, AuthCardPage.Authed -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                            CircularProgressIndicator()
                        }

                        AuthCardPage.Login -> NavCard(title = strings.authLoginTitle) {
                            Column(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The fields write straight to the model, so the typed text lives
                                // in uiState and not in local state.
                                OutlinedTextField(
                                    value = state.username,
                                    onValueChange = model::updateUsername,
                                    label = { Text(strings.authUsername) },
                                    singleLine = true,
                                    modifier = Modifier.fillMaxWidth()
                                )
                                // The visual transformation changes only how the password is
                                // displayed; uiState keeps the plain text.
                                OutlinedTextField(
                                    value = state.password,
                                    onValueChange = model::updatePassword,
                                    label = { Text(strings.authPassword) },
                                    singleLine = true,
                                    visualTransformation = PasswordMissEndVisualTransformation(),
                                    modifier = Modifier.fillMaxWidth()
                                )
                                // Enabled only when the username has non-blank text and the
                                // password is non-empty, so a username of only spaces keeps the
                                // button disabled.
                                LoadingButton(
                                    text = strings.authLoginButton,
                                    modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp).height(48.dp),
                                    enable = state.username.isNotBlank() && state.password.isNotEmpty(),
                                    isLoading = state.btnIsLoading,
                                    onClick = model::login
                                )
                                // The accounts are read on each recomposition, not observed. The
                                // icon shows only if an account is saved at that moment.
                                if (model.getAccounts().isNotEmpty()) {
                                    IconButton(onClick = { showAccounts = true }) {
                                        Icon(Icons.Filled.Person, contentDescription = "Accounts")
                                    }
                                }
                            }
                        }

                        // All three second-factor pages share one form; the model picks the verify
                        // type from the current cardState.
                        AuthCardPage.EmailCode, AuthCardPage.TFACode, AuthCardPage.TTFACode -> Box {
                            NavCard(title = strings.authVerifyCode) {
                                Column(
                                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                                    verticalArrangement = Arrangement.spacedBy(16.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Code edits go to uiState.verifyCode, and submitting calls
                                    // verify with the code typed so far.
                                    VerifyCardInput(state, model::updateVerifyCode, model::verify)
                                }
                            }
                            // Going back clears the typed code, but the username and password stay
                            // filled in.
                            ReturnIcon(model::backToLogin)
                        }
                    }
                }
            }
        }

        // Composed only while open, so each opening lists the accounts saved by then.
        if (showAccounts) {
            // Picking an account makes the model fill in the saved credentials and start a login;
            // removing one goes through the model to AuthService.
            AccountBottomSheet(
                visible = true,
                onDismissRequest = { showAccounts = false },
                accounts = model::getAccounts,
                onAccountChange = model::switchAccount,
                removeAccount = model::removeAccount,
                state = state,
            )
        }
    }
}
