package models

/** One tab of the pro's gallery screen: its id, title and whether it is the selected one. */
data class ExpertTab(val id: Int, val text: String, var isSelected: Boolean)
