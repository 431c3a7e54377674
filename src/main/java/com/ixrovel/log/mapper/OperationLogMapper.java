package com.ixrovel.log.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ixrovel.log.entity.OperationLogDO;

/**
 * 操作日志Mapper接口
 * <p>
 * 继承 BaseMapper 获得基础 CRUD 能力
 */
public interface OperationLogMapper extends BaseMapper<OperationLogDO> {
}
