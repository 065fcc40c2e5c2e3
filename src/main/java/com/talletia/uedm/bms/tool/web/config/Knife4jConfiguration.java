package com.talletia.uedm.bms.tool.web.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * 在线 API 文档配置类
 */
@Configuration
@EnableSwagger2
public class Knife4jConfiguration {

    /**
     * Documents only the handlers in com.talletia.uedm.bms.tool.web and its subpackages, on any path,
     * under the single group "所有文档". The terms-of-service URL and the version are fixed text, not
     * read from server.port or the build, so they must be edited here.
     */
    @Bean(value = "defaultApi")
    public Docket defaultApi() {
        // 指定 Swagger 协议为 2.x
        return new Docket(DocumentationType.SWAGGER_2)
            // 接口信息
            .apiInfo(
                // 创建一个 ApiInfoBuilder 对象
                new ApiInfoBuilder()
                    // 设置接口标题
                    .title("默认文档")
                    // 设置接口描述
                    .description("Bms-tool接口文档")
                    // 设置接口服务条款
                    .termsOfServiceUrl("http://localhost:8080")
                    // 设置接口版本号
                    .version("1.0.0")
                    // 创建 ApiInfo 对象
                    .build())
            // 设置分组名
            .groupName("所有文档")
            // 扫描的包路径，返回 ApiSelectorBuilder 对象
            .select()
            // 指定需要被扫描的 Controller 路径
            .apis(RequestHandlerSelectors.basePackage("com.talletia.uedm.bms.tool.web"))
            // 指定需要被扫描的 URL 路径
            .paths(PathSelectors.any())
            // 创建 Docket 对象
            .build();
    }

}
