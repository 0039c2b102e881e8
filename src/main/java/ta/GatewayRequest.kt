package ta

/** The payment gateways offered in the gateway sheet, as JSON in its arguments. */
class GatewayRequest {
    var gateways: List<String>? = null
}
