package com.mitanix.dx.other

/**
 * Input patterns for the address, card and account forms. Names, streets and cities take English
 * letters only.
 */
object Constant {
    val emailMatchStr = Regex("""^([\w-])+(\.[\w-]+)*@([\w-])+((\.[\w-]+)+)$""")
    val nameMatchStr = Regex("""^[A-Za-z .'\-]+$""")
    val phoneMatchStr = Regex("""^\+?[0-9\- ]+$""")
    val streetMatchStr = Regex("""^[A-Za-z0-9 ,.'#/&()\-]+$""")
    val cityMatchStr = Regex("""^[A-Za-z .'\-]+$""")
    val postOtherMatchStr = Regex("""^[A-Za-z0-9\- ]{2,10}$""")
    val intMatchStr = Regex("""^\d+$""")

    /**
     * Postal code patterns by country code; other countries use [postOtherMatchStr].
     */
    val postMap = mapOf(
        "JP" to Regex("""^\d{3}-\d{4}$"""),
        "BR" to Regex("""^\d{5}(-?\d{3})?$"""),
        "US" to Regex("""^\d{5}(-\d{4})?$"""),
        "GB" to Regex("""^[A-Za-z0-9]{2,4} ?[A-Za-z0-9]{3}$""")
    )
}
