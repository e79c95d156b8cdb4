/*
 * Wraps an HttpClient for GitHub and declares no request methods.
 */
package io.github.dorrario.vrcm.network.api.github

import io.ktor.client.HttpClient

class GitHubApi(private val client: HttpClient)
