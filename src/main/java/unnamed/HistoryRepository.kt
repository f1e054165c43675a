/*
 * Passes inserts and per-phone reads to the Room DAO. The database is built without allowing
 * main-thread queries, so callers must run these elsewhere.
 */
package unnamed

import com.evvarel.photo.repair.main.core.model.HistoryData
import com.evvarel.photo.repair.main.database.RepairDataBase

/**
 * The history rows; called off the main thread.
 */
class HistoryRepository(database: RepairDataBase) {
    private val dao = database.historyDao()

    fun insert(historyData: HistoryData) = dao.insert(historyData)

    fun getHistoryByPhone(phone: String): List<HistoryData> = dao.getHistoryByPhone(phone)
}
