package com.ixrenix.apaas.engine.message.customermessage.view

/**
 * The messages of the approval flow category (1001/1002); their links open the approval detail
 * through the MessageLink that AppApprovalService registers.
 */
class CustomerMessageDetailApprovalActivity : CustomerMessageDetailActivity()
