package com.ixrenix.apaas.vm.viewmodel
