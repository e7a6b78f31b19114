/*
 * Maps an environment string, "sandbox" or "production", to an enum value plus a web front-end
 * base URL and an API base URL; any other string makes the constructor throw
 * IllegalArgumentException.
 */
package games.h365.sdk;

class H365Environment {
  enum Environment {
    SANDBOX, PRODUCTION
  }

  public static final String SANDBOX_ENVIRONMENT    = "sandbox";
  public static final String PRODUCTION_ENVIRONMENT = "production";

  private Environment env;
  private String domain;
  private String apiDomain;

  H365Environment(String env) {
    parseEnvironment(env);
  }

  private void parseEnvironment(String env) {
    // A switch on a null String throws NullPointerException before any case is tried.
    switch (env) {
      case SANDBOX_ENVIRONMENT:
        this.env = Environment.SANDBOX;
        this.domain = "https://swww.game-portal.example";
        this.apiDomain = "https://sapi.game-portal.example/api/v1";
        break;
      case PRODUCTION_ENVIRONMENT:
        this.env = Environment.PRODUCTION;
        this.domain = "https://www.game-portal.example";
        this.apiDomain = "https://api.game-portal.example/api/v1";
        break;
      default:
        throw new IllegalArgumentException(String.format("Illegal environment parameter: %s", env));
    }
  }

  /**
   * H365SDK passes this flag to MatomoHelper.createInstance.
   */
  boolean isSandbox() {
    return env == Environment.SANDBOX;
  }

  String getF2EDomain() {
    return this.domain;
  }

  String getApiDomain() {
    return this.apiDomain;
  }
}
