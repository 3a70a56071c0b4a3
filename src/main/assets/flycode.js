// FlyCode's base script (loaded as 0-flycode once the engine's objects are injected): the names that page scripts call, each the Java object injected for it.
var Session = SessionImp, System = SystemImp, DB = DBImp, Model = ModelImp, Page = PageImp, Ctrl = CtrlImp, Location = LocationImp;
