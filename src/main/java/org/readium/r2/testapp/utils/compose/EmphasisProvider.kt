/*
 * Maps an Emphasis level to a content colour and a font weight taken from the Material 3 theme. It
 * provides both, along with the emphasis itself, to the content below. LocalEmphasis falls back to
 * High when no value is provided.
 */
package org.readium.r2.testapp.utils.compose

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.text.font.FontWeight

val LocalEmphasis =
    compositionLocalOf {
        Emphasis.High
    }

@Composable
fun ProvideEmphasis(
    value: ProvidedValue<Emphasis>,
    content: @Composable () -> Unit
) {
    val emphasis = value.value
    val contentColor = when (emphasis) {
        Emphasis.High -> {
            MaterialTheme.colorScheme.onSurface
        }

        Emphasis.Medium -> {
            MaterialTheme.colorScheme.onSurfaceVariant
        }

        Emphasis.Disabled -> {
            // Disabled reuses the onSurface hue of High at 38% opacity.
            MaterialTheme.colorScheme.onSurface.copy(
                alpha = 0.38f
            )
        }
    }
    // Only High gets bold text; Medium and Disabled both use Normal.
    val fontWeight = when (emphasis) {
        Emphasis.High -> {
            FontWeight.Bold
        }

        else -> {
            FontWeight.Normal
        }
    }

    CompositionLocalProvider(
        value,
        LocalContentColor provides contentColor
    ) {
        // Copies the surrounding text style, so only the weight changes and size, family and other
        // fields are inherited.
        ProvideTextStyle(
            value = LocalTextStyle.current.copy(fontWeight = fontWeight),
            content = content
        )
    }
}

enum class Emphasis { Disabled, Medium, High }
