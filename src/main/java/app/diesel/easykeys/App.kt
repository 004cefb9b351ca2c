package app.diesel.easykeys

import android.app.Application
import androidx.room.Room
import app.diesel.easykeys.storage.Database

class App : Application() {
    // Built once; the activities insert and delete on the main thread.
    private val database = lazy {
        Room.databaseBuilder(this, Database::class.java, "keymaps").allowMainThreadQueries().build()
    }

    fun getDatabase(): Database = database.value

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: App
    }
}
