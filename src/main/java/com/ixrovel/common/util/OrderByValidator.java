/*
 * Uses reflection to check that a requested sort name exactly matches a field of the given class.
 * It also turns a camelCase name into its snake_case column form.
 */
package com.ixrovel.common.util;

import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

/**
 * 排序字段校验工具
 * <p>
 * 只允许实体中真实存在的字段参与排序，防止 SQL 注入
 */
public final class OrderByValidator {

    private OrderByValidator() {
    }

    /**
     * 判断字段是否为实体类中的字段（名称须完全一致）
     */
    public static boolean isValidField(String field, Class<?> clazz) {
        return ReflectUtil.hasField(clazz, field);
    }

    /**
     * 驼峰转下划线，例如 operationTime → operation_time
     */
    public static String toSnakeCase(String field) {
        return StrUtil.toUnderlineCase(field);
    }
}
