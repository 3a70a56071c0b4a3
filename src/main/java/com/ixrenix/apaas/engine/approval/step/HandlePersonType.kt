/*
 * Outcomes returned by HandlePersonStep, each paired with a picked-member string.
 */
package com.ixrenix.apaas.engine.approval.step

enum class HandlePersonType {
    SELECTEDPERSON,
    CHOICEPERSONS,
    JOIN,
    END,
    ERROR
}
