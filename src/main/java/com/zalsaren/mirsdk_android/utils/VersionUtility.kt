package com.zalsaren.mirsdk_android.utils

object VersionUtility {
    /**
     * When either string is malformed, every check in this object returns false, so a false result
     * does not imply the opposite comparison holds.
     */
    @JvmStatic
    fun isVersionGreater(versionA: String, versionB: String): Boolean =
        compareVersions(versionA, versionB) == VersionComparison.GREATER

    @JvmStatic
    fun isVersionGreaterOrEqual(versionA: String, versionB: String): Boolean {
        val comparisonResult = compareVersions(versionA, versionB)
        return comparisonResult == VersionComparison.GREATER ||
                comparisonResult == VersionComparison.EQUAL
    }

    @JvmStatic
    fun isVersionLower(versionA: String, versionB: String): Boolean =
        compareVersions(versionA, versionB) == VersionComparison.LOWER

    @JvmStatic
    fun isVersionLowerOrEqual(versionA: String, versionB: String): Boolean {
        val comparisonResult = compareVersions(versionA, versionB)
        return comparisonResult == VersionComparison.LOWER ||
                comparisonResult == VersionComparison.EQUAL
    }

    /**
     * Each part is compared as text: the longer part wins, then the first differing character.
     * This matches numeric order for digits without leading zeros, e.g. "10.2" > "9.15".
     */
    private fun compareVersions(versionA: String, versionB: String): VersionComparison {
        if (!versionA.contains(".") || !versionB.contains(".")) {
            //Invalid format
            return VersionComparison.INVALID
        }

        // Strings like "1.2.3" or ".5" pass the dot check but are rejected below.
        val versionASplit = versionA.split(".")
        val versionBSplit = versionB.split(".")

        // Each version is split into 2 parts only: "major.minor".
        // Both sections of "major.minor" cannot be empty.
        if (versionASplit.size != 2 ||
            versionASplit[0].isEmpty() ||
            versionASplit[1].isEmpty() ||
            versionBSplit.size != 2 ||
            versionBSplit[0].isEmpty() ||
            versionBSplit[1].isEmpty()) {
            //Invalid format, it must respect the "major.minor" format
            return VersionComparison.INVALID
        }

        // Start by comparing the "major"

        // In case the "major" version aren't of the same amount of digits,
        // it automatically means that one is greater than the other.
        // For example:
        // "11" >= "9"
        // "11.0" >= "9.9"
        // "11.23" >= "9.1"
        // So it automatically means that the shortest version is always lower than
        // the greatest.
        if (versionASplit[0].length > versionBSplit[0].length) return VersionComparison.GREATER
        else if (versionASplit[0].length < versionBSplit[0].length) return VersionComparison.LOWER

        // The lengths are equal here, so indexing versionB with A's index stays in range.
        versionASplit[0].forEachIndexed { index, char ->
            if (char > versionBSplit[0][index]) return VersionComparison.GREATER
            else if (char < versionBSplit[0][index]) return VersionComparison.LOWER
        }

        // the "major" version are equals, move to the comparison of the "minor"

        if (versionASplit[1].length > versionBSplit[1].length) return VersionComparison.GREATER
        else if (versionASplit[1].length < versionBSplit[1].length) return VersionComparison.LOWER

        // The same length guarantee as the major loop applies to the minor part.
        versionASplit[1].forEachIndexed { index, char ->
            if (char > versionBSplit[1][index]) return VersionComparison.GREATER
            else if (char < versionBSplit[1][index]) return VersionComparison.LOWER
        }

        // Arriving here means that "versionA" is equal to "versionB"
        return VersionComparison.EQUAL
    }

    private enum class VersionComparison {
        GREATER,
        LOWER,
        EQUAL,
        INVALID
    }
}
