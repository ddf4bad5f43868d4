package proj.unions.resource;

/**
 * The steps of the resource check that ResManager runs.
 */
public interface RMConstDefine {
}
