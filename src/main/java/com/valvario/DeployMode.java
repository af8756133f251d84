/*
 * Two loading modes; RuleRegistry.init loads its extras only when the mode is CENTRALIZED.
 */
package com.valvario;

/**
 * 字典与规则的加载模式
 */
public enum DeployMode {
    CENTRALIZED,//额外字典和规则模板由RuleRegistry在init时统一加载
    DECENTRALIZED
}
