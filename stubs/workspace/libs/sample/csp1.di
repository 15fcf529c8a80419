2%variables
3%constraints
0%objective
csp1%name
