/*
 * Holds in-memory lookup tables that init builds from the database: measure points by id,
 * per-protocol maps from CID2 hex code to integer-keyed points for general and tower batteries, a
 * CID2-plus-key-set map for set commands, alarm attribute ids by measure point, and alarm and
 * operation codes. Every map starts empty and the getters only read them, so init must run before
 * any lookup; an unknown key returns null. Both measure point loaders write into the same id map,
 * but only the general load fills the set-command table.
 */
package com.talletia.uedm.bms.tool.web.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.talletia.uedm.bms.tool.protocol.constant.BmsType;
import com.talletia.uedm.bms.tool.protocol.util.ByteUtils;
import com.talletia.uedm.bms.tool.web.api.bean.AlarmAttribute;
import com.talletia.uedm.bms.tool.web.api.bean.AlarmCodeBean;
import com.talletia.uedm.bms.tool.web.api.bean.MeasurePoint;
import com.talletia.uedm.bms.tool.web.api.bean.OperationCodeBean;
import com.talletia.uedm.bms.tool.web.api.service.AlarmAttributeService;
import com.talletia.uedm.bms.tool.web.api.service.AlarmCodeService;
import com.talletia.uedm.bms.tool.web.api.service.MeasurePointService;
import com.talletia.uedm.bms.tool.web.api.service.OperationCodeService;
import com.talletia.uedm.bms.tool.web.util.AssertionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CacheService {
    private static final Logger log = LoggerFactory.getLogger(CacheService.class);
    /**
     * Measure points by id, filled by both loaders; when a tower point shares an id with a general
     * one, the tower entry wins because init loads tower points second.
     */
    private Map<String, MeasurePoint> pointsCache = new HashMap<>();
    /**
     * protocol, then CID2 hex, then the integer from the point's cid2Get JSON, then the point, for
     * general battery points only; the nested maps are TreeMaps, so they iterate in key order.
     */
    private Map<String, Map<String, Map<Integer, MeasurePoint>>> cid2GetCache = new HashMap<>();
    /**
     * Same shape as cid2GetCache, filled only from tower battery points.
     */
    private Map<String, Map<String, Map<Integer, MeasurePoint>>> towerCid2GetCache = new HashMap<>();
    /**
     * Maps a level or dry measure point id to its alarm attribute id.
     */
    private Map<String, Integer> alarmAttrCache = new HashMap<>();
    /**
     * protocol, then cid2Set, then keySet, then the point, built only from general points that
     * have both fields set.
     */
    private Map<String, Map<String, Map<String, MeasurePoint>>> cid2SetKeySetCache = new HashMap<>();
    private Map<String, Map<String, AlarmCodeBean>> alarmCodes = new HashMap<>();// key: protocol, second: code
    private Map<String, Map<String, OperationCodeBean>> operationCodes = new HashMap<>();// key: bms version, second: code

    @Autowired
    private AlarmAttributeService alarmAttributeService;

    @Autowired
    private MeasurePointService measurePointService;

    @Autowired
    private AlarmCodeService alarmCodeService;

    @Autowired
    private OperationCodeService operationCodeService;

    /**
     * Order matters for pointsCache, where a later loader overwrites an entry with the same id.
     * The measure point loaders and loadAlarmAttrs add to the existing maps, so a second init
     * overwrites or adds entries but keeps any that are gone from the database; the two code
     * loaders start from new maps.
     */
    public void init() {
        loadGeneralMeasurePoints();
        loadTowerMeasurePoints();
        loadAlarmAttrs();
        loadAlarmCodes();
        loadOperationCodes();
    }

    private void loadOperationCodes() {
        // Starts from a new map, so codes removed from the database are gone after a reload.
        operationCodes = new HashMap<>();
        List<OperationCodeBean> list = operationCodeService.selectList(new OperationCodeBean());
        // groupingBy throws NullPointerException if any row has a null BMS version; within one
        // version, a later row with the same code replaces the earlier one.
        Map<String, List<OperationCodeBean>> collect =
                list.stream().collect(Collectors.groupingBy(OperationCodeBean::getBmsVersion));
        collect.forEach((k, v) -> {
            v.forEach(item -> {
                operationCodes.computeIfAbsent(k, mapItem -> new HashMap<>()).put(item.getCode(), item);
            });
        });
    }

    private void loadAlarmCodes() {
        alarmCodes = new HashMap<>();
        List<AlarmCodeBean> alarmCodeBeans = alarmCodeService.selectList();
        // Grouped by protocol, and getAlarmCode looks up its bmsVersion argument among these
        // protocol keys; a null protocol makes groupingBy throw.
        Map<String, List<AlarmCodeBean>> collect =
                alarmCodeBeans.stream().collect(Collectors.groupingBy(AlarmCodeBean::getProtocol));
        collect.forEach((k, v) -> {
            alarmCodes.putIfAbsent(k, new HashMap<>());

            Map<String, AlarmCodeBean> map = alarmCodes.get(k);
            if (map == null) {
                return;
            }
            v.forEach(item -> {
                // When a code repeats within a protocol, the last row read is kept.
                AlarmCodeBean bean = map.put(item.getCode(), item);

            });

        });
    }

    /**
     * 获取告警码
     * 
     * @param bmsVersion bms版本
     * @param alarmCode 告警码
     * @return AlarmCodeBean
     */
    public AlarmCodeBean getAlarmCode(String bmsVersion, String alarmCode) {
        // The first key is matched against the protocol values used as keys in loadAlarmCodes; an
        // unknown key or code gives null.
        Map<String, AlarmCodeBean> map = alarmCodes.get(bmsVersion);
        if (map == null) {
            return null;
        }
        return map.get(alarmCode);
    }

    /**
     * 获取操作码
     * 
     * @param bmsVersion bms版本
     * @param operationCode 操作码
     * @return OperationCodeBean
     */
    public OperationCodeBean getOperationCode(String bmsVersion, String operationCode) {
        // Null when either the version or the code is unknown, so callers must handle null.
        Map<String, OperationCodeBean> map = operationCodes.get(bmsVersion);
        if (map == null) {
            return null;
        }
        return map.get(operationCode);
    }

    public Map<Integer, MeasurePoint> getMpsByCmd(String bmsVersion, byte cid1, byte cid2) {
        Map<String, Map<Integer, MeasurePoint>> map = cid2GetCache.get(bmsVersion);
        if (map == null) {
            return null;
        }
        // Keys are the upper-case hex strings that ByteUtils produces, so they must match the
        // spelling of the keys in the cid2Get JSON for a lookup to succeed.
        String cid2Hex = ByteUtils.byteToUpperHex(cid2);
        return map.get(cid2Hex);
    }

    /**
     * 获取塔电池的CID2映射关系
     * 
     * @param bmsVersion bms版本
     * @return Map<Integer, MeasurePoint>
     */
    public Map<Integer, MeasurePoint> getMpsByCmdForTower(String bmsVersion, byte cid1, byte cid2) {
        Map<String, Map<Integer, MeasurePoint>> map = towerCid2GetCache.get(bmsVersion);
        if (map == null) {
            return null;
        }
        String cid2Hex = ByteUtils.byteToUpperHex(cid2);
        return map.get(cid2Hex);
    }

    /**
     * 获取告警属性
     */
    public Integer getAttrIdByMpId(String mpId) {
        return alarmAttrCache.get(mpId);
    }

    /**
     * 获取CID2组合关系
     */
    public Map<String, MeasurePoint> getCid2SetKeySetMap(String protocol, byte cid1, byte cid2) {
        // Keyed by protocol like the other CID2 tables; the inner map goes from key-set string to
        // point.
        Map<String, Map<String, MeasurePoint>> map = cid2SetKeySetCache.get(protocol);

        if (map == null) {
            return null;
        }
        String cid2Hex = ByteUtils.byteToUpperHex(cid2);
        return map.get(cid2Hex);
    }

    public MeasurePoint getMeasurePointById(String mpId) {
        return pointsCache.get(mpId);
    }

    /**
     * 根据测量点bms版本和mpId得到测量点详细信息
     * 
     * @param bmsVersion bms版本
     * @param mpId 测量点ID
     * @return MeasurePoint
     */
    public MeasurePoint getMeasurePointById(String bmsVersion, String mpId) {
        // Checked first because bmsVersion is the receiver of equals below.
        AssertionUtils.notNull(bmsVersion, "bmsVersion is null");

        MeasurePoint point = pointsCache.get(mpId);

        if (point == null) {
            return null;
        }

        // A point stored with protocol "V1" is returned for bmsVersion "V1" and null for any other
        // value, even though its id exists.
        return bmsVersion.equals(point.getProtocol()) ? point : null;
    }

    public void loadGeneralMeasurePoints() {
        MeasurePoint condition = new MeasurePoint();
        // Filters by the GENERAL bms type name; each point found then feeds three tables.
        condition.setBmsType(BmsType.GENERAL.name());

        List<MeasurePoint> list = measurePointService.selectMps(condition);

        for (MeasurePoint measurePoint : list) {
            // put overwrites any earlier point with the same id, including one from a previous
            // load.
            pointsCache.put(measurePoint.getId(), measurePoint);
            putCid2GetMap(measurePoint, cid2GetCache);
            putCid2SetMap(measurePoint);
        }
    }

    /**
     * 加载塔电池测量点
     */
    public void loadTowerMeasurePoints() {
        MeasurePoint condition = new MeasurePoint();
        condition.setBmsType(BmsType.TOWER.name());

        List<MeasurePoint> list = measurePointService.selectMps(condition);

        for (MeasurePoint measurePoint : list) {
            pointsCache.put(measurePoint.getId(), measurePoint);
            // Tower points skip putCid2SetMap, so getCid2SetKeySetMap never returns them.
            putCid2GetMap(measurePoint, towerCid2GetCache);
        }
    }

    public void loadAlarmAttrs() {
        AlarmAttribute condition = new AlarmAttribute();

        List<AlarmAttribute> list = alarmAttributeService.selectList(condition);

        list.forEach(item -> {
            // Both the level and the dry point id map to the same attribute id, and null ids are
            // skipped; a point id shared by several attributes keeps the last one in list order.
            if (item.getLevelMpId() != null) {
                alarmAttrCache.put(item.getLevelMpId(), item.getId());
            }

            if (item.getDryMpId() != null) {
                alarmAttrCache.put(item.getDryMpId(), item.getId());
            }

        });
    }

    // -------------private methods-------------

    private void putCid2GetMap(MeasurePoint measurePoint, Map<String, Map<String, Map<Integer, MeasurePoint>>> cache) {
        // A point without cid2Get JSON is indexed only by id.
        if (StringUtils.isBlank(measurePoint.getCid2Get())) {
            return;
        }

        cache.computeIfAbsent(measurePoint.getProtocol(), k -> new TreeMap<>());

        Map<String, Map<Integer, MeasurePoint>> cid2Map = cache.get(measurePoint.getProtocol());

        // cid2Get {"42":3,"44":7} stores the point under cache[protocol]["42"][3] and
        // cache[protocol]["44"][7]; a malformed string makes fastjson throw, and nothing in the
        // load catches it, so init fails.
        Map<String, Integer> getMap =
                JSON.parseObject(measurePoint.getCid2Get(), new TypeReference<Map<String, Integer>>() {});
        for (Map.Entry<String, Integer> entry : getMap.entrySet()) {
            String cid2Get = entry.getKey();
            cid2Map.computeIfAbsent(cid2Get, k -> new TreeMap<>());

            Map<Integer, MeasurePoint> map = cid2Map.get(cid2Get);
            if (map != null) {
                map.put(entry.getValue(), measurePoint);
            }
        }

    }

    private void putCid2SetMap(MeasurePoint measurePoint) {
        String cid2Set = measurePoint.getCid2Set();
        String keySet = measurePoint.getKeySet();

        // Both fields must be non-blank; a point that has only one of them is left out of the
        // set-command table.
        if (StringUtils.isAnyBlank(cid2Set, keySet)) {
            return;
        }
        cid2SetKeySetCache.computeIfAbsent(measurePoint.getProtocol(), k -> new HashMap<>());

        Map<String, Map<String, MeasurePoint>> map = cid2SetKeySetCache.get(measurePoint.getProtocol());

        map.computeIfAbsent(cid2Set, k -> new HashMap<>());
        // A later point with the same protocol, cid2Set and keySet replaces the earlier one.
        map.get(cid2Set).put(measurePoint.getKeySet(), measurePoint);
    }
}
