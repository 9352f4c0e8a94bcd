/*
 * Starts the context, takes the manager bean and, for each non-option argument, looks up the
 * service under that app id, printing its class and the class of its config storage, or that none
 * is registered. The JVM then exits with the context's exit code.
 */
package com.garneno.wxjava.example;

import cn.binarywang.wx.miniapp.api.WxMaService;

import com.garneno.wxjava.manager.WxManagerService;

import me.chanjar.weixin.common.service.WxService;
import me.chanjar.weixin.mp.api.WxMpService;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Example using application: starts Spring Boot with the jk.wx.manager settings given on the
 * command line, then prints the service registered for each plain argument (an app id).
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        WxManagerService manager = context.getBean(WxManagerService.class);
        // Arguments written as --name=value are options, so the jk.wx.manager settings are never
        // taken as app ids.
        for (String appId : context.getBean(ApplicationArguments.class).getNonOptionArgs()) {
            WxService service = manager.getWxService(appId);
            if (service instanceof WxMpService mp) {
                System.out.println(appId + ": " + service.getClass().getName() + " with " + mp.getWxMpConfigStorage().getClass().getName());
            } else if (service instanceof WxMaService ma) {
                System.out.println(appId + ": " + service.getClass().getName() + " with " + ma.getWxMaConfig().getClass().getName());
            } else {
                // Reached for a null lookup and for any service that is neither mp nor mini app.
                System.out.println(appId + ": no service registered");
            }
        }
        System.exit(SpringApplication.exit(context));
    }
}
