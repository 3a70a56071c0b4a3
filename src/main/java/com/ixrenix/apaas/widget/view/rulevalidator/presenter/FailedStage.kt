/*
 * Names the step a validation run failed in, as carried by Phase.Failed.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.presenter

enum class FailedStage { Upload, Detect, Calc }
