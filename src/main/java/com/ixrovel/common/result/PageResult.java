package com.ixrovel.common.result;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 分页结果
 *
 * @param <T> 记录类型
 */
@Getter
@AllArgsConstructor(staticName = "of")
public class PageResult<T> {

    /**
     * 当前页记录
     */
    private List<T> records;

    /**
     * 总记录数
     */
    private long total;

    /**
     * 当前页码
     */
    private long current;

    /**
     * 每页条数
     */
    private long size;
}
