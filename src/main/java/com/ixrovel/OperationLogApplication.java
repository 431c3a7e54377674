/*
 * Starts the Spring Boot service for operation logs. It registers the MyBatis mappers and enables
 * @Async, so service methods can run on the operationLogExecutor pool defined here. It also
 * installs the MyBatis-Plus pagination interceptor that the page queries need.
 */
package com.ixrovel;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 操作日志服务启动类
 * <p>
 * 扫描 Mapper，开启异步，提供日志写入线程池和分页插件
 */
@EnableAsync
@MapperScan("com.ixrovel.log.mapper")
@SpringBootApplication
public class OperationLogApplication {

    public static void main(String[] args) {
        SpringApplication.run(OperationLogApplication.class, args);
    }

    /**
     * 操作日志异步写入线程池
     */
    @Bean("operationLogExecutor")
    public ThreadPoolTaskExecutor operationLogExecutor() {
        // Threads are named after the bean: operationLogExecutor-1, ...
        return new ThreadPoolTaskExecutor();
    }

    /**
     * MyBatis-Plus 分页插件
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        // Without it selectPage ignores page/size and reports a total of 0.
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The PostgreSQL dialect decides how the interceptor adds the LIMIT/OFFSET clause and the
        // count query to paged selects.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.POSTGRE_SQL));
        return interceptor;
    }
}
