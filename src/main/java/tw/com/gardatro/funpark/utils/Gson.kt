package tw.com.gardatro.funpark.utils

import com.google.gson.Gson

/** The one Gson the shell binds channel arguments and stored records with. */
val gson = Gson()
