package com.normetor.ottfs.player.utils

import java.util.regex.Pattern

/**
 * Group 1 captures "manifest" plus suffix; group 2 captures the suffix alone.
 */
object ManifestUrlPatterns {

    /**
     * Matches paths ending in `.ism` or `.isml` (case-sensitive), optionally followed by `/`
     * or by `/manifest` and any suffix.
     */
    val ismPattern: Pattern = Pattern.compile(".*\\.isml?(?:/(manifest(.*))?)?")
}
