/*
 * Slices in-memory lists into 1-based pages, sorts and pages lists into a PageHelper PageInfo, and
 * computes page counts and start offsets. The slicing methods share one rule: null or empty input
 * gives an empty list, a null page number or size returns the input unchanged, and a page holds
 * indices from pageSize*(pageNo-1) up to pageSize*pageNo, capped at the list size. Slices come
 * from subList, so they are views over the caller's list.
 */
package com.talletia.uedm.bms.tool.web.util;

import com.github.pagehelper.PageInfo;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * page 工具类
 */
public class PageUtil {

    //page 工具 func
    public static <T> List<T> getPageList(List<T> list, Integer pageNo, Integer pageSize) {
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyList();
        }
        if (pageNo == null || pageSize == null) {
            return list;
        }
        int total = list.size();
        //pageNo N   =  pageSize *(N - 1)
        int beginIndex = pageSize * (pageNo - 1);
        //pageNo N   =  pageSize * N

        int endIndex = pageSize * pageNo;

        // Capping the end lets the last page be short: 25 items, pageSize 10, pageNo 3 gives
        // indices 20 to 25, five items.
        endIndex = Math.min(endIndex, total);
        // A begin index equal to total still reaches subList and yields an empty view. Only a
        // greater one returns early; for example, pageNo 4 in the example above starts at 30.
        if (beginIndex > total) {
            return Collections.emptyList();
        }
        List<T> pageList = list.subList(beginIndex, endIndex);
        return pageList;
    }

    public static <T> List<List<T>> getPageListByList(List<List<T>> list, Integer pageNo, Integer pageSize) {
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyList();
        }
        if (pageNo == null || pageSize == null) {
            return list;
        }
        int total = list.size();
        //分页情况如下:
        //step1：开始索引： 分页大小 * (当前页数 - 1)，结束索引：分页大小 * (当前页数)
        //      ======> pageNo N   =  pageSize *(N - 1)
        int beginIndex = pageSize * (pageNo - 1);
        //pageNo N   =  pageSize * N
        int endIndex = pageSize * pageNo;

        if (beginIndex > total) {
            return Collections.emptyList();
        }
        List<List<T>> pageList;
        //step2: 如果【结束索引<总数】，取到结束索引
        if (endIndex <= total - 1) {
            pageList = list.subList(beginIndex, endIndex);
        } else {
            //step3: 否则从开始索引取到最后一个元素
            pageList = list.subList(beginIndex, total);
        }

        return pageList;
    }

    public static <T> List<T> getPageListAll(List<T> list, Integer pageNo, Integer pageSize) {
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyList();
        }
        if (pageNo == null || pageSize == null) {
            return list;
        }
        int total = list.size();
        //分页情况如下:
        //step1：开始索引： 分页大小 * (当前页数 - 1)，结束索引：分页大小 * (当前页数)
        //      ======> pageNo N   =  pageSize *(N - 1)
        int beginIndex = pageSize * (pageNo - 1);
        //pageNo N   =  pageSize * N
        int endIndex = pageSize * pageNo;

        if (beginIndex > total) {
            return Collections.emptyList();
        }
        List<T> pageList;
        //step2: 如果【结束索引<总数】，取到结束索引
        if (endIndex <= total - 1) {
            pageList = list.subList(beginIndex, endIndex);
        } else {
            //step3: 否则从开始索引取到最后一个元素
            pageList = list.subList(beginIndex, total);
        }

        return pageList;
    }


    public static <T> PageInfo<T> pageAndSorted(String sortEle, Integer orderEle, Integer pageNum, Integer pageSize, List<T> dataList) {
        PageInfo<T> objectPageInfo = new PageInfo<>();
        if (CollectionUtils.isEmpty(dataList)) {
            objectPageInfo.setTotal(BigDecimal.ZERO.intValue());
            objectPageInfo.setList(dataList);
            return objectPageInfo;
        }
        // The total is the full list size, set before paging, so callers get the unpaged count
        // alongside one page.
        objectPageInfo.setTotal(dataList.size());
        // With no sort key, the list is sorted by the "name" element. A null order falls back to
        // GlobalConst.ASCENDING.
        if (StringUtils.isBlank(sortEle)) {
            sortEle = "name";
        }
        if (ObjectUtils.isEmpty(orderEle)) {
            orderEle = GlobalConst.ASCENDING;
        }
        ComparatorUtil comparatorUtil = new ComparatorUtil(new String[] { sortEle }, orderEle);
        // Sorts the caller's list in place, so the new order is visible outside this method.
        dataList.sort(comparatorUtil);
        if (ObjectUtils.anyNull(pageNum, pageSize)) {
            objectPageInfo.setList(dataList);
            return objectPageInfo;
        }
        List<T> pageList = PageUtil.getPageList(dataList, pageNum, pageSize);
        objectPageInfo.setList(pageList);
        return objectPageInfo;
    }

    /**
     * 计算页数
     *
     * @param total    总数
     * @param pageSize 分页大小
     * @return
     */
    public static int calcPages(int total, int pageSize) {
        int pages = 0;
        // Uses ceiling division, and a non-positive total or page size gives 0 pages. A total of
        // 25 with pageSize 10 leaves remainder 5, so 2 + 1 = 3 pages; a total of 20 gives exactly
        // 2.
        if (total > 0 && pageSize > 0) {
            if (total % pageSize > 0) {
                pages = total / pageSize + 1;
            } else {
                pages = total / pageSize;
            }
        }

        return pages;
    }

    /**
     * 计算起始索引
     *
     * @param pageNum  页码
     * @param pageSize 分页大小
     * @return
     */
    public static int calcStartIndex(int pageNum, int pageSize) {
        // pageNum 3 with pageSize 10 gives 20. A page number below 1 or a negative size gives 0.
        if (pageNum >= 1 && pageSize >= 0) {
            return pageSize * (pageNum - 1);
        }

        return 0;
    }
}
