/*
 * Collects the visible cell towers from TelephonyManager into a JSONArray, one JSONObject per
 * cell, and picks one of two collectors by SDK level when the class loads. Callers go through the
 * static collector field. The base version reads the neighboring-cell list and keys entries by
 * cid. The API 23 version reads getAllCellInfo and writes type-specific fields for GSM, LTE, WCDMA
 * and CDMA cells. Both return null for a null context and an empty array when the platform list is
 * null or a SecurityException is raised; otherwise they skip duplicate cells and any entry whose
 * reading throws.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CellInfoCollector {
    /**
     * Set once in the static block below and shared by every caller; its runtime type decides
     * which platform API collect uses.
     */
    public static final BaseCellInfoCollector collector;


    static {
        // On SDK 23 or higher the subclass's collect override is used; on older releases the base
        // version runs, e.g. SDK 22 gets BaseCellInfoCollector.
        if (Build.VERSION.SDK_INT >= 23) {
            collector = new Api23CellInfoCollector();
        }
        else {
            collector = new BaseCellInfoCollector();
        }
    }

    /**
     * 低于API23
     */
    public static class BaseCellInfoCollector {
        public JSONArray collect(Context context) {
            // Null is returned only for a missing context, so callers can tell that case apart
            // from an empty result.
            if (context == null) {
                return null;
            }

            TelephonyManager mTelephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            JSONArray cells = new JSONArray();

            try {
                // 临近(邻区)基站信息列表
                List<NeighboringCellInfo> listCellInfo = mTelephonyManager.getNeighboringCellInfo();

                // A null list yields the empty array created above rather than null.
                if (listCellInfo == null) {
                    return cells;
                }

                // Holds the cids already written, so only the first reading per cid survives, e.g.
                // cids 10, 12, 10 give two objects; repeated unknown cid values also collapse into
                // one.
                List<Integer> cache = new ArrayList<Integer>();

                for (int i = 0; i < listCellInfo.size(); i++) {
                    // Per-entry try: an exception from one entry's getters or JSON puts drops just
                    // that entry and the loop goes on.
                    try {
                        NeighboringCellInfo cellInfo = listCellInfo.get(i);

                        if (cache.contains(cellInfo.getCid())) {
                            continue;
                        }


                        JSONObject cell = new JSONObject();
                        cell.put("cellId", cellInfo.getCid());
                        cell.put("lac", cellInfo.getLac());
                        cell.put("rssi", cellInfo.getRssi());  // getRssi 【信号强度】
                        cell.put("psc", cellInfo.getPsc());  // 【主要扰乱代码】
                        cell.put("networktype", cellInfo.getNetworkType());

                        // The cid is recorded only after all five puts succeed, so an entry that
                        // failed midway does not block a later entry with the same cid.
                        cache.add(cellInfo.getCid());
                        cells.put(cell);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (SecurityException e) {
                // Only the list call can reach this handler, because the loop catches every
                // Exception itself, so the result here is the empty array.
                e.printStackTrace();
            }

            return cells;
        }
    }

    /**
     * API >= 23
     */
    @TargetApi(23)
    public static class Api23CellInfoCollector extends BaseCellInfoCollector {

        @Override
        public JSONArray collect(Context context) {
            // Same contract as the base version: null only for a null context, an empty array for
            // a null list or a SecurityException.
            if (context == null) {
                return null;
            }

            TelephonyManager mTelephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            JSONArray cells = new JSONArray();

            try {
                List<CellInfo> list = mTelephonyManager.getAllCellInfo();

                if (list == null) {
                    return cells;
                }

                // Duplicates are found through contains, that is CellIdentity equality; identities
                // of all four technologies share this one list.
                List<CellIdentity> cache = new ArrayList<CellIdentity>();

                for (int i = 0; i < list.size(); i++) {
                    try {
                        CellInfo cellInfo = list.get(i);
                        // Each branch reads signal strength and identity, skips an identity seen
                        // before, then writes its fields; GSM writes cellId, lac, dbm, mcc and
                        // mnc. A CellInfo of any other subclass matches no branch and adds
                        // nothing.
                        if (cellInfo instanceof CellInfoGsm) {
                            CellSignalStrengthGsm cssGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength(); //获取信号强度

                            CellIdentityGsm cellIdGsm = ((CellInfoGsm) cellInfo).getCellIdentity(); // 获取识别号
                            if (cache.contains(cellIdGsm)) {
                                continue;
                            }

                            JSONObject cell = new JSONObject();
                            cell.put("cellId", cellIdGsm.getCid());
                            cell.put("lac", cellIdGsm.getLac());
                            cell.put("dbm", cssGsm.getDbm());

                            cell.put("mcc", cellIdGsm.getMcc());
                            cell.put("mnc", cellIdGsm.getMnc());

                            cells.put(cell);

                            // The identity is cached only after its object is in the array, so a
                            // throw before this point lets a later equal identity try again.
                            cache.add(cellIdGsm);
                        }
                        else if (cellInfo instanceof CellInfoLte) {
                            CellSignalStrengthLte cssLte = ((CellInfoLte) cellInfo).getCellSignalStrength(); //获取信号强度
                            CellIdentityLte celIdLte = ((CellInfoLte) cellInfo).getCellIdentity();   //获取识别号
                            if (cache.contains(celIdLte)) {
                                continue;
                            }

                            JSONObject cell = new JSONObject();
                            // LTE uses ci as cellId and tac in place of lac.
                            cell.put("cellId", celIdLte.getCi());
                            cell.put("tac", celIdLte.getTac());
                            cell.put("dbm", cssLte.getDbm());

                            cell.put("mcc", celIdLte.getMcc());
                            cell.put("mnc", celIdLte.getMnc());

                            cells.put(cell);

                            cache.add(celIdLte);
                        }
                        else if (cellInfo instanceof CellInfoWcdma) {
                            CellSignalStrengthWcdma cssWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength(); //获取信号强度
                            CellIdentityWcdma cellIdWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity(); // 获取识别号
                            if (cache.contains(cellIdWcdma)) {
                                continue;
                            }

                            JSONObject cell = new JSONObject();
                            cell.put("cellId", cellIdWcdma.getCid());
                            cell.put("lac", cellIdWcdma.getLac());
                            cell.put("dbm", cssWcdma.getDbm());

                            // WCDMA adds psc to the GSM-style fields.
                            cell.put("psc", cellIdWcdma.getPsc());  // 【主要扰乱代码】
                            cell.put("mcc", cellIdWcdma.getMcc());
                            cell.put("mnc", cellIdWcdma.getMnc());

                            cells.put(cell);

                            cache.add(cellIdWcdma);
                        }
                        else if (cellInfo instanceof CellInfoCdma) {
                            CellSignalStrengthCdma cssCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength(); //获取信号强度
                            CellIdentityCdma cellIdCdma = ((CellInfoCdma) cellInfo).getCellIdentity(); // 获取识别号
                            if (cache.contains(cellIdCdma)) {
                                continue;
                            }

                            JSONObject cell = new JSONObject();
                            // CDMA objects carry nid, sid and bid instead of cellId, lac, mcc and
                            // mnc, so readers of the array must handle both key sets.
                            cell.put("nid", cellIdCdma.getNetworkId());  // 【网络id】
                            cell.put("sid", cellIdCdma.getSystemId());   // 【系统id】
                            cell.put("bid", cellIdCdma.getBasestationId());  // 【基站id】
                            cell.put("dbm", cssCdma.getDbm()); // 【基站信号强度】

                            cells.put(cell);

                            cache.add(cellIdCdma);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (SecurityException e) {
                // Reached only from getAllCellInfo, since per-entry exceptions are caught inside
                // the loop, so the array returned is empty.
                e.printStackTrace();
            }

            return cells;
        }
    }
}
