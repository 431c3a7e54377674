/*
 * Wraps any payload in a status code and message. success always gives code 200 with a fixed
 * message; fail gives 500 with the caller's message and null data.
 */
package com.ixrovel.common.result;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 统一返回结果
 *
 * @param <T> 数据类型
 */
@Getter
@AllArgsConstructor
public class Result<T> {

    /**
     * 状态码（200 成功，500 失败）
     */
    private int code;

    /**
     * 提示信息
     */
    private String message;

    /**
     * 返回数据
     */
    private T data;

    /**
     * 成功结果
     */
    public static <T> Result<T> success(T data) {
        return new Result<>(200, "操作成功", data);
    }

    /**
     * 失败结果
     */
    public static <T> Result<T> fail(String message) {
        return new Result<>(500, message, null);
    }
}
