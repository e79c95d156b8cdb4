/*
 * Defines a Voyager Screen that also carries a position index, plus an optional icon and a title
 * that are read during composition.
 */
package io.github.dorrario.vrcm.presentation.supports

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

import cafe.adriel.voyager.core.screen.Screen

interface Pager: Screen {
    val index: Int
    val icon: Painter? @Composable get
    val title: String @Composable get

    @Composable
    override fun Content()
}
