/*
 * Holds the log data returned to clients, copied field by field from the entity. Some entity names
 * change here: operatorName becomes operator, type becomes operationType, and operationTime
 * becomes createdAt.
 */
package com.ixrovel.log.vo;

import com.ixrovel.log.entity.OperationLogDO;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * 操作日志视图对象
 */
@Getter
@Setter
public class OperationLogVO {

    /**
     * 日志ID
     */
    private Long id;

    /**
     * 操作用户
     */
    private String operator;

    /**
     * 操作模块
     */
    private String module;

    /**
     * 操作类型
     */
    private String operationType;

    /**
     * 操作描述
     */
    private String description;

    /**
     * 执行耗时（毫秒）
     */
    private Long duration;

    /**
     * 客户端IP地址
     */
    private String ip;

    /**
     * 操作时间
     */
    private LocalDateTime createdAt;

    /**
     * DO → VO 转换
     *
     * @param logDO 日志实体
     * @return 视图对象，实体为 null 时返回 null
     */
    public static OperationLogVO fromDO(OperationLogDO logDO) {
        // A null entity gives null, not an empty view, so a lookup that found no row still reaches
        // the caller as null.
        if (logDO == null) {
            return null;
        }
        OperationLogVO vo = new OperationLogVO();
        vo.setId(logDO.getId());
        vo.setOperator(logDO.getOperatorName());
        vo.setModule(logDO.getModule());
        vo.setOperationType(logDO.getType());
        vo.setDescription(logDO.getDescription());
        // A null duration is copied as null; no default is set here.
        vo.setDuration(logDO.getDuration());
        vo.setIp(logDO.getIp());
        vo.setCreatedAt(logDO.getOperationTime());
        return vo;
    }
}
