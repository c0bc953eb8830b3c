/*
 * Describes one selectable group of options as a selected value in string form plus the list of
 * options. There are four kinds: quality, subtitle, audio and speed. Each kind narrows groupList
 * to an ArrayList of its own option type and writes equals, hashCode and toString by hand from
 * both fields. So two groups of the same kind with the same selection and equal lists compare
 * equal, while groups of different kinds never do, even when their contents match.
 */
package com.normetor.player.playback.presentation.model.setting

/**
 * Both properties are open, so a read through a SettingGroup reference returns the subclass's
 * overriding value.
 */
sealed class SettingGroup<T>(
    open val selectedValue: String,
    open val groupList: List<T>
) {

    class Quality(
        override val selectedValue: String,
        override val groupList: ArrayList<TQualitySetting>
    ) : SettingGroup<TQualitySetting>(selectedValue, groupList) {
        /**
         * After the identity shortcut, only another Quality can match, so a Subtitle with
         * identical fields is unequal.
         */
        override fun equals(other: Any?): Boolean {
            return if (this === other) true
            else other is Quality &&
                    selectedValue == other.selectedValue &&
                    groupList == other.groupList
        }

        override fun hashCode(): Int {
            // Uses both fields, matching equals, so equal groups hash alike. For example, hashes
            // of 2 and 5 give 2 * 31 + 5 = 67.
            return selectedValue.hashCode() * 31 + groupList.hashCode()
        }

        override fun toString(): String {
            return "Quality(selectedValue=${selectedValue}, groupList=${groupList})"
        }
    }

    class Subtitle(
        override val selectedValue: String,
        override val groupList: ArrayList<TSubtitleSetting>
    ) : SettingGroup<TSubtitleSetting>(selectedValue, groupList) {
        override fun equals(other: Any?): Boolean {
            return if (this === other) true
            else other is Subtitle &&
                    selectedValue == other.selectedValue &&
                    groupList == other.groupList
        }

        override fun hashCode(): Int {
            return selectedValue.hashCode() * 31 + groupList.hashCode()
        }

        override fun toString(): String {
            return "Subtitle(selectedValue=${selectedValue}, groupList=${groupList})"
        }
    }

    class Audio(
        override val selectedValue: String,
        override val groupList: ArrayList<TAudioSetting>
    ) : SettingGroup<TAudioSetting>(selectedValue, groupList) {
        override fun equals(other: Any?): Boolean {
            return if (this === other) true
            else other is Audio && selectedValue == other.selectedValue &&
                    groupList == other.groupList
        }

        override fun hashCode(): Int {
            return selectedValue.hashCode() * 31 + groupList.hashCode()
        }

        override fun toString(): String {
            return "Audio(selectedValue=${selectedValue}, groupList=${groupList})"
        }
    }

    class Speed(
        override val selectedValue: String,
        override val groupList: ArrayList<Float>
    ) : SettingGroup<Float>(selectedValue, groupList) {
        /**
         * selectedValue is a String while the options are Float, so nothing here ties the
         * selection to an entry in groupList.
         */
        override fun equals(other: Any?): Boolean {
            return if (this === other) true
            else other is Speed &&
                    selectedValue == other.selectedValue &&
                    groupList == other.groupList
        }

        override fun hashCode(): Int {
            return selectedValue.hashCode() * 31 + groupList.hashCode()
        }

        override fun toString(): String {
            return "Speed(selectedValue=${selectedValue}, groupList=${groupList})"
        }
    }
}
