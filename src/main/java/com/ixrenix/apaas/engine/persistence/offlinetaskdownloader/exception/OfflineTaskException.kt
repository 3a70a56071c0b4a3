package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception

import com.ixrenix.apaas.servicese.exception.CancelException

/** A failed offline download run; wraps its cause. */
open class OfflineTaskException(cause: Throwable? = null) : Exception(cause?.message, cause)

/** A task canceled before or during its download. */
class OfflineTaskCancelException : OfflineTaskException(), CancelException

/** One table's download failed; the other tasks go on. */
class OfflineTaskDownloadException(cause: Throwable) : OfflineTaskException(cause)

/** The offline list itself could not be refreshed from the server. */
class OfflineListRefreshException(cause: Throwable) : OfflineTaskException(cause)
